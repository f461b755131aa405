/*
 * Routes Flutter method-channel calls to one of six handler groups, picked by the fixed kind. Each
 * group answers through the given Result, mostly with a map holding an ok flag and an err code
 * rather than with an error. State that must outlive one call lives on the activity, so separate
 * handler instances and successive calls see the same values. This state includes the BLE manager,
 * the multicast lock, the hotspot fields and the Bluetooth server socket. Start calls check that
 * state and report already_running or already_starting instead of starting twice, and stop calls
 * reset it so a later start can run again.
 */
package app.bridge

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.provider.DocumentsContract
import android.util.Log
import app.core.ThreadLauncher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.portal.portal_flutter.MainActivity
import java.io.File

/**
 * MethodCallHandler dispatched via kind: 0=BLE, 1=mDNS lock, 2=Hotspot,
 * 3=Clipboard, 4=File, any other value=Bluetooth classic.
 */
class PortalCallHandler(
  val activity: MainActivity,
  val kind: Int
) : MethodChannel.MethodCallHandler {

  /**
   * The kind never changes after construction, so one instance serves only one group. A method
   * name from another group falls to that group's else branch and gets notImplemented.
   */
  override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
    when (kind) {
      0 -> handleBleCall(call, result)
      1 -> handleMdnsLockCall(call, result)
      2 -> handleHotspotCall(call, result)
      3 -> handleClipboardCall(call, result)
      4 -> handleFileCall(call, result)
      else -> handleBtCall(call, result)
    }
  }

  // ---- BLE ----

  private fun handleBleCall(call: MethodCall, result: MethodChannel.Result) {
      // The manager is created on the first BLE call of any method and stored on the activity, so
      // later calls reuse the same instance and its running flag. This includes a stop sent before
      // any start.
      var bleManager = activity.bleManager
      if (bleManager == null) {
          bleManager = BleManager(activity.applicationContext, UiPayloadHandler(activity, 0))
          activity.bleManager = bleManager
      }

      when (call.method) {
          "bleStartServer" -> {
              // Missing arguments become an empty path and an empty list. The list is turned into
              // a set, so duplicate secrets collapse into one entry.
              val receiveDirPath = call.argument<String>("receiveDir") ?: ""
              val acceptedSecrets = call.argument<kotlin.collections.List<String>>("acceptedSecrets") ?: emptyList()
              val accepted = acceptedSecrets.toSet()
              val out: Map<String, Any?> =
                  if (bleManager.running) {
                      // A second start while running still answers ok true and leaves the stored
                      // receive directory, secrets and server unchanged.
                      mapOf("ok" to true, "err" to "already_running")
                  } else {
                      // The checks run in order: no adapter gives ble_unavailable, then a disabled
                      // adapter gives bluetooth_disabled. Nothing on the manager changes unless
                      // both checks pass.
                      val adapter = BluetoothAdapter.getDefaultAdapter()
                      if (adapter == null) {
                          mapOf("ok" to false, "err" to "ble_unavailable")
                      } else if (!adapter.isEnabled) {
                          mapOf("ok" to false, "err" to "bluetooth_disabled")
                      } else {
                          val dir = File(receiveDirPath)
                          // The boolean from mkdirs is ignored, so a directory that cannot be
                          // created does not stop the start.
                          dir.mkdirs()
                          // These are assigned before the server is opened, so if openGattServer
                          // returns null they stay changed while running stays false.
                          bleManager.receiveDir = dir
                          bleManager.acceptedSecrets = accepted
                          val manager =
                              bleManager.context.getSystemService(Context.BLUETOOTH_SERVICE)
                                  as BluetoothManager
                          // The service carries three characteristics under the BleUuids values.
                          // Two are created with write properties and one with read and notify.
                          val service = BluetoothGattService(
                              BleUuids.serviceUuid,
                              BluetoothGattService.SERVICE_TYPE_PRIMARY
                          )
                          val control = BluetoothGattCharacteristic(
                              BleUuids.writeUuid,
                              BluetoothGattCharacteristic.PROPERTY_WRITE,
                              BluetoothGattCharacteristic.PERMISSION_WRITE
                          )
                          val data = BluetoothGattCharacteristic(
                              BleUuids.readUuid,
                              BluetoothGattCharacteristic.PROPERTY_WRITE,
                              BluetoothGattCharacteristic.PERMISSION_WRITE
                          )
                          val notify = BluetoothGattCharacteristic(
                              BleUuids.notifyUuid,
                              BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                              BluetoothGattCharacteristic.PERMISSION_READ
                          )
                          // All three characteristics are attached to the service before it is
                          // handed to the server below.
                          service.addCharacteristic(control)
                          service.addCharacteristic(data)
                          service.addCharacteristic(notify)
                          // The shared gattCallback on the manager is the callback passed to the
                          // server. A null server answers ble_server_failed and leaves running
                          // false, so a later start will try again.
                          val server = manager.openGattServer(bleManager.context, bleManager.gattCallback)
                          if (server == null) {
                              mapOf("ok" to false, "err" to "ble_server_failed")
                          } else {
                              server.addService(service)
                              bleManager.gattServer = server
                              // Advertising uses the shared companion callback and timeout 0, so
                              // it has no time limit. It lists the service UUID so scanners can
                              // match on it. If bluetoothLeAdvertiser is null the call is skipped
                              // and the start still answers ok.
                              adapter.bluetoothLeAdvertiser?.startAdvertising(
                                  AdvertiseSettings.Builder()
                                      .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                                      .setConnectable(true)
                                      .setTimeout(0)
                                      .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
                                      .build(),
                                  AdvertiseData.Builder()
                                      .setIncludeDeviceName(true)
                                      .addServiceUuid(ParcelUuid(BleUuids.serviceUuid))
                                      .build(),
                                  bleAdvertiseCallback
                              )
                              // running is set only after the server is stored, and it is the flag
                              // the next start checks first.
                              bleManager.running = true
                              mapOf("ok" to true, "err" to "ok")
                          }
                      }
                  }
              // Every branch above yields a map, and this single success call answers for all of
              // them.
              result.success(out)
          }
          "bleStopServer" -> {
              // The flag is cleared first, then advertising and the server are torn down. Each
              // teardown step swallows its own exception, so a failure in one does not skip the
              // rest.
              bleManager.running = false
              try {
                  BluetoothAdapter.getDefaultAdapter()?.bluetoothLeAdvertiser?.stopAdvertising(bleAdvertiseCallback)
              } catch (_: Exception) {
              }
              try {
                  bleManager.gattServer?.close()
              } catch (_: Exception) {
              }
              // The server, peer and transfer fields are cleared even if close threw. Stop always
              // answers ok, also when nothing was running.
              bleManager.gattServer = null
              bleManager.serverPeer = null
              bleManager.serverTransfer = null
              result.success(mapOf("ok" to true, "err" to "ok"))
          }
          "bleSendJson" -> {
              // No answer is sent on this path. The Result goes into a task that ThreadLauncher
              // runs on a new thread named for the call.
              val target = call.argument<String>("target") ?: ""
              val json = call.argument<Map<String, Any?>>("json") ?: emptyMap()
              val secret = call.argument<String>("secret") ?: ""
              // Default timeouts differ per call: 15000 ms for JSON, 120000 ms for a file and 8000
              // ms for a ping.
              val timeout = call.argument<Int>("timeoutMs") ?: 15000
              ThreadLauncher.launch("PortalBleJson", PortalSendTask(bleManager, target, json, secret, timeout, activity, result), 23)
          }
          "bleSendFile" -> {
              val target = call.argument<String>("target") ?: ""
              val path = call.argument<String>("path") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              val timeout = call.argument<Int>("timeoutMs") ?: 120000
              // Same PortalSendTask type as the JSON branch, built here with a path string where
              // that branch passes a map.
              ThreadLauncher.launch("PortalBleFile", PortalSendTask(bleManager, target, path, secret, timeout, activity, result), 23)
          }
          "blePing" -> {
              val target = call.argument<String>("target") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              val timeout = call.argument<Int>("timeoutMs") ?: 8000
              ThreadLauncher.launch("PortalBlePing", PingTask(bleManager, target, secret, timeout, activity, result), 23)
          }
          else -> result.notImplemented()
      }
  }

  // ---- mDNS Lock ----

  private fun handleMdnsLockCall(call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
          "acquire" -> {
              try {
                  // The lock is created once and kept on the activity. With reference counting
                  // off, one release undoes any number of acquires.
                  if (activity.multicastLock == null) {
                      val wifi =
                          activity.applicationContext.getSystemService(Context.WIFI_SERVICE)
                              as WifiManager
                      activity.multicastLock = wifi.createMulticastLock("portal_mdns").apply {
                          setReferenceCounted(false)
                      }
                  }
                  // acquire is skipped when the lock is already held, so a repeated acquire call
                  // answers true without acquiring again.
                  if (activity.multicastLock?.isHeld != true) {
                      activity.multicastLock?.acquire()
                  }
                  result.success(true)
              } catch (e: Exception) {
                  // Failures answer false instead of an error, so Dart always receives a bool from
                  // this group.
                  result.success(false)
              }
          }
          "release" -> {
              try {
                  // Releasing a lock that was never created or is not held does nothing and still
                  // answers true.
                  if (activity.multicastLock?.isHeld == true) {
                      activity.multicastLock?.release()
                  }
                  result.success(true)
              } catch (e: Exception) {
                  result.success(false)
              }
          }
          else -> result.notImplemented()
      }
  }

  // ---- Hotspot ----

  private fun handleHotspotCall(call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
          "start" -> {
              // startLocalOnlyHotspot exists from API 26 (O), so older devices get
              // unsupported_android before any permission check.
              if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                  result.success(mapOf("ok" to false, "err" to "unsupported_android"))
                  return
              }
              // Which permission is checked depends on the SDK level: NEARBY_WIFI_DEVICES from
              // TIRAMISU on, fine location below it. The err code names the same one.
              val requiredPermission =
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                      Manifest.permission.NEARBY_WIFI_DEVICES
                  } else {
                      Manifest.permission.ACCESS_FINE_LOCATION
                  }
              if (activity.checkSelfPermission(requiredPermission) !=
                      PackageManager.PERMISSION_GRANTED
              ) {
                  val err =
                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                          "permission_nearby_wifi"
                      } else {
                          "permission_location"
                      }
                  result.success(mapOf("ok" to false, "err" to err))
                  return
              }

              // A non-null stored hotspotResult is returned as is, and no new hotspot is
              // requested.
              activity.hotspotResult?.let {
                  result.success(it)
                  return
              }
              // A call arriving while this flag is set gets already_starting. In this handler the
              // flag is cleared only when the request throws, or by stop.
              if (activity.hotspotStarting) {
                  result.success(mapOf("ok" to false, "err" to "already_starting"))
                  return
              }
              activity.hotspotStarting = true
              val wifi =
                  activity.applicationContext.getSystemService(Context.WIFI_SERVICE)
                      as WifiManager
              try {
                  // The Result is handed to HotspotCallback, and no success call is made on this
                  // path unless the request throws. The Handler makes the callback run on the main
                  // looper.
                  val callback = HotspotCallback(activity, result)
                  val handler = Handler(Looper.getMainLooper())
                  wifi.startLocalOnlyHotspot(callback, handler)
              } catch (e: SecurityException) {
                  activity.hotspotStarting = false
                  result.success(mapOf("ok" to false, "err" to "permission_denied"))
              } catch (e: Exception) {
                  activity.hotspotStarting = false
                  result.success(
                      mapOf("ok" to false, "err" to (e.message ?: "hotspot_failed"))
                  )
              }
          }
          "stop" -> {
              try {
                  // Stop resets all three hotspot fields even if close threw, and always answers
                  // active false.
                  activity.hotspotReservation?.close()
              } catch (_: Exception) {
              }
              activity.hotspotReservation = null
              activity.hotspotResult = null
              activity.hotspotStarting = false
              result.success(mapOf("ok" to true, "active" to false))
          }
          "status" -> {
              // Status prefers the stored result. Without one it reports active only from whether
              // a reservation exists. Example: right after stop both are null, so the answer is ok
              // true, active false.
              result.success(activity.hotspotResult ?: mapOf("ok" to true, "active" to (activity.hotspotReservation != null)))
          }
          else -> result.notImplemented()
      }
  }

  // ---- Clipboard ----

  private fun handleClipboardCall(call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
          "getHtml" -> {
              // An absent clip and a clip with zero items both answer two empty strings, so
              // callers always get both keys.
              val cm = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
              val clip = cm.primaryClip
              if (clip == null) {
                  result.success(mapOf("html" to "", "plain" to ""))
                  return
              }
              if (clip.itemCount <= 0) {
                  result.success(mapOf("html" to "", "plain" to ""))
                  return
              }
              // Only the first item is read, and any further items are ignored.
              val item = clip.getItemAt(0)
              // coerceToText turns non-text items into text. The result is trimmed, and null
              // becomes an empty string.
              val plain = item.coerceToText(activity)?.toString()?.trim() ?: ""
              var html = ""
              val desc = clip.description
              var i = 0
              // html is filled only if the clip description lists text/html, compared ignoring
              // case. Example: a clip that lists only text/plain answers html empty while plain
              // holds its text.
              while (i < desc.mimeTypeCount) {
                  val mt = desc.getMimeType(i)
                  if (mt != null && mt.equals("text/html", ignoreCase = true)) {
                      html = item.htmlText?.trim() ?: ""
                      // If the item's own HTML text is empty, coerceToHtmlText is tried as a
                      // fallback. An exception there leaves html empty.
                      if (html.isEmpty()) {
                          try {
                              html =
                                  item.coerceToHtmlText(activity)?.trim() ?: ""
                          } catch (_: Exception) {
                          }
                      }
                      // The scan stops at the first text/html entry.
                      break
                  }
                  i++
              }
              result.success(mapOf("html" to html, "plain" to plain))
          }
          "setHtml" -> {
              val html = call.argument<String>("html") ?: ""
              val plain = call.argument<String>("plain") ?: ""
              // The answer is whatever setClipboardHtml returns. Missing arguments are passed on
              // as empty strings.
              result.success(activity.setClipboardHtml(html, plain))
          }
          else -> result.notImplemented()
      }
  }

  // ---- File ----

  private fun handleFileCall(call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
          "openFile" -> {
              val pathOrUri = call.argument<String>("path") ?: ""
              // No checks are made here. fileInfo gets the raw argument, which may be a path or a
              // URI string, and its map is the answer.
              val info = activity.fileInfo(pathOrUri)
              result.success(info)
          }
          "revealInFolder" -> {
              val pathOrUri = call.argument<String>("path") ?: ""
              val out: Map<String, Any?> =
                  try {
                      val file = File(pathOrUri.trim())
                      // A readable regular file is not shown in a folder. It gets the same
                      // fileInfo answer as openFile, using the trimmed absolute path.
                      if (file.isFile && file.canRead()) {
                          activity.fileInfo(file.absolutePath)
                      } else if (!file.isDirectory || !file.exists()) {
                          mapOf(
                              "ok" to false,
                              "err" to "file_not_found"
                          )
                      } else {
                          try {
                              val uri = activity.uriFor(file)
                              // The directory is opened with ACTION_VIEW and the directory MIME
                              // type, with read access to the URI granted to the receiving app.
                              val intent = Intent(Intent.ACTION_VIEW)
                              intent.setDataAndType(
                                  uri,
                                  DocumentsContract.Document.MIME_TYPE_DIR
                              )
                              intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                              activity.startActivity(intent)
                              mapOf("ok" to true, "err" to "ok")
                          } catch (e: Exception) {
                              Log.w("PortalFiles", "reveal dir: " + e.message)
                              mapOf("ok" to false, "err" to "file_not_found")
                          }
                      }
                  } catch (e: Exception) {
                      // The outer catch covers the File checks and fileInfo, and passes the
                      // exception message through.
                      Log.w("PortalFiles", "revealLocalPath: " + e.message)
                      mapOf(
                          "ok" to false,
                          "err" to (e.message ?: "reveal_failed")
                      )
                  }
              result.success(out)
          }
          else -> result.notImplemented()
      }
  }

  // ---- Bluetooth classic ----

  private fun handleBtCall(call: MethodCall, result: MethodChannel.Result) {
      when (call.method) {
          "btStopServer" -> {
              // The flag is cleared before the socket is closed. Closing a BluetoothServerSocket
              // makes a pending accept on it throw. Stop always answers ok.
              activity.btServerRunning = false
              try {
                  activity.btServerSocket?.close()
              } catch (_: Exception) {
              }
              activity.btServerSocket = null
              result.success(mapOf("ok" to true, "err" to "ok"))
          }
          "btGetLocalAddress" -> {
              val out: Map<String, Any?> =
                  try {
                      // Adapter lookup and the address read share one try, so a SecurityException
                      // from either becomes bluetooth_permission_denied. A blank address becomes
                      // no_address.
                      val adapter = BluetoothAdapter.getDefaultAdapter()
                      if (adapter == null) {
                          mapOf("ok" to false, "err" to "bluetooth_transport_unavailable")
                      } else {
                          val address = adapter.address?.trim() ?: ""
                          if (address.isEmpty()) {
                              mapOf("ok" to false, "err" to "no_address")
                          } else {
                              mapOf("ok" to true, "err" to "ok", "address" to address)
                          }
                      }
                  } catch (e: SecurityException) {
                      mapOf("ok" to false, "err" to "bluetooth_permission_denied")
                  } catch (e: Exception) {
                      mapOf("ok" to false, "err" to (e.message ?: "unknown"))
                  }
              result.success(out)
          }
          "btBond" -> {
              // Bond, ping and the send calls pass the Result to the activity's runBluetoothTask,
              // so this branch sends no answer itself. Bond defaults to 30000 ms.
              val target = call.argument<String>("target") ?: ""
              val timeout = call.argument<Int>("timeoutMs") ?: 30000
              activity.runBluetoothTask("PortalBtBond", result, BluetoothTask(activity, target, timeout))
          }
          "btPing" -> {
              val target = call.argument<String>("target") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              // Every client call in this group defaults the channel to 12.
              val channel = call.argument<Int>("channel") ?: 12
              val timeout = call.argument<Int>("timeoutMs") ?: 4500
              activity.runBluetoothTask("PortalBtPing", result, ClipboardFetchTask(activity, target, secret, channel, timeout))
          }
          "btStartServer" -> {
              val receiveDirPath = call.argument<String>("receiveDir") ?: ""
              val acceptedSecrets = call.argument<kotlin.collections.List<String>>("acceptedSecrets") ?: emptyList()
              // The channel is read but the server listens by service UUID.
              call.argument<Int>("channel")
              val accepted = acceptedSecrets.toSet()
              val out: Map<String, Any?> =
                  if (activity.btServerRunning) {
                      // While running, a start answers ok and keeps the existing socket. The new
                      // directory and secrets are not used.
                      mapOf("ok" to true, "err" to "already_running")
                  } else {
                      try {
                          val adapter = BluetoothAdapter.getDefaultAdapter()
                          if (adapter == null) {
                              mapOf("ok" to false, "err" to "bluetooth_transport_unavailable")
                          } else if (!adapter.isEnabled) {
                              mapOf("ok" to false, "err" to "bluetooth_disabled")
                          } else {
                              MainActivity.prepareAdapter(adapter)
                              val dir = File(receiveDirPath)
                              dir.mkdirs()
                              // The socket is stored and running is set before the thread starts,
                              // so a stop right after this call finds and closes it. If listen
                              // throws, neither field changes and the error code is returned.
                              val socket = adapter.listenUsingRfcommWithServiceRecord("PortalBridge", activity.btServiceUuid)
                              activity.btServerSocket = socket
                              activity.btServerRunning = true
                              // This branch answers ok once the thread is launched, not when a
                              // client connects.
                              ThreadLauncher.launch("PortalBtServer", BluetoothClientHandler(activity, socket, dir, accepted, 1), 21)
                              mapOf("ok" to true, "err" to "ok")
                          }
                      } catch (e: SecurityException) {
                          mapOf("ok" to false, "err" to "bluetooth_permission_denied")
                      } catch (e: Exception) {
                          mapOf("ok" to false, "err" to (e.message ?: "bluetooth_server_failed"))
                      }
                  }
              result.success(out)
          }
          "btPullClipboard" -> {
              val target = call.argument<String>("target") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              val channel = call.argument<Int>("channel") ?: 12
              val timeout = call.argument<Int>("timeoutMs") ?: 120000
              val saveDir = call.argument<String>("saveDir") ?: ""
              // Same ClipboardFetchTask as btPing, with saveDir as an extra argument and a 120000
              // ms default instead of 4500 ms.
              activity.runBluetoothTask("PortalBtPullClipboard", result, ClipboardFetchTask(activity, target, secret, channel, timeout, saveDir))
          }
          "btDiscover" -> {
              // Discovery defaults to 6 seconds. Unlike the other client calls, it gets its own
              // ThreadLauncher thread with the Result instead of going through runBluetoothTask.
              val durationSec = call.argument<Int>("durationSec") ?: 6
              ThreadLauncher.launch("PortalBtDiscover", BluetoothTask(activity, durationSec, result), 23)
          }
          "btSendFile" -> {
              val target = call.argument<String>("target") ?: ""
              val path = call.argument<String>("path") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              val channel = call.argument<Int>("channel") ?: 12
              val timeout = call.argument<Int>("timeoutMs") ?: 25000
              // MethodCallTask gets a trailing 1 for a file and 0 for text. The JSON call passes a
              // map and no trailing number. Timeouts default to 25000 ms for a file and 12000 ms
              // for JSON or text.
              activity.runBluetoothTask("PortalBtSendFile", result, MethodCallTask(activity, target, path, secret, channel, timeout, 1))
          }
          "btSendJson" -> {
              val target = call.argument<String>("target") ?: ""
              val json = call.argument<Map<String, Any?>>("json") ?: emptyMap()
              val secret = call.argument<String>("secret") ?: ""
              val channel = call.argument<Int>("channel") ?: 12
              val timeout = call.argument<Int>("timeoutMs") ?: 12000
              activity.runBluetoothTask("PortalBtSendJson", result, MethodCallTask(activity, target, json, secret, channel, timeout))
          }
          "btSendText" -> {
              val target = call.argument<String>("target") ?: ""
              val text = call.argument<String>("text") ?: ""
              val secret = call.argument<String>("secret") ?: ""
              val channel = call.argument<Int>("channel") ?: 12
              val timeout = call.argument<Int>("timeoutMs") ?: 12000
              activity.runBluetoothTask("PortalBtSendText", result, MethodCallTask(activity, target, text, secret, channel, timeout, 0))
          }
          else -> result.notImplemented()
      }
  }

  /**
   * The callback lives in the companion object, so every handler instance shares one callback
   * object.
   */
  companion object {
      // Same instance for start and stop, so stopAdvertising can find the running advertisement.
      private val bleAdvertiseCallback = SilentAdvertiseCallback()
  }
}
