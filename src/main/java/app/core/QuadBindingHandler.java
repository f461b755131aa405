/*
 * Singleton encoding.Consumer. Its static initializer builds unmodifiable property maps for
 * Event.class from four Registration tags, 1 through 4, each with Policy.DEFAULT. Its reject
 * method throws the error that RegistryHelper builds for the value.
 */
package app.core;

import common.RegistryHelper;

public final class QuadBindingHandler implements encoding.Consumer {
    public static final QuadBindingHandler INSTANCE = new QuadBindingHandler();

    // Builds the field properties for tags 1 to 4.
    static {
         Registration first,second,third,fourth;
        first=new Registration(1,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,first));
        second=new Registration(2,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,second));
        third=new Registration(3,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,third));
        fourth=new Registration(4,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,fourth));

    }

    // Always fails for the given value.
    @Override
    public final void reject(Object value, Object target) {
        // The exception is built by RegistryHelper.encodingError and thrown here, so this method
        // never returns normally.
        throw RegistryHelper.encodingError(value);
    }

}
