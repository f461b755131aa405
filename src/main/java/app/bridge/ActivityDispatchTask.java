/*
 * Captures an activity, two strings and a kind when constructed and does all its work in run, so
 * the clipboard update happens on whichever thread executes the task.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

import org.portal.portal_flutter.MainActivity;

/**
 * Runnable that forwards two strings to MainActivity.setClipboardHtml; kind selects which values must be
 * non-null before the call.
 */
public final class ActivityDispatchTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String first;
    public final String second;

    public ActivityDispatchTask(MainActivity activity, String first, String second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        String secondValue = this.second;
        String firstValue = this.first;
        MainActivity mainActivity = this.activity;
        // Kinds 0 and 1 null-check both strings, and every other kind checks only second, so first
        // may reach setClipboardHtml as null. A failed check throws NullPointerException before
        // the activity is called.
        switch (kind) {
            case 0: {
                Intrinsics.checkNotNull(firstValue);
                Intrinsics.checkNotNull(secondValue);
                mainActivity.setClipboardHtml(firstValue, secondValue);
                return;
            }
            case 1: {
                Intrinsics.checkNotNull(firstValue);
                Intrinsics.checkNotNull(secondValue);
                mainActivity.setClipboardHtml(firstValue, secondValue);
                return;
            }
            default: {
                Intrinsics.checkNotNull(secondValue);
                mainActivity.setClipboardHtml(firstValue, secondValue);
                return;
            }
        }
    }
}
