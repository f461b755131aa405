/*
 * Singleton encoding.Consumer for three tags. Its static initializer builds unmodifiable property
 * maps for Event.class from Registration tags 1 to 3 with Policy.DEFAULT. Its reject method throws
 * RegistryHelper's encoding error for the value.
 */
package app.core;

import common.RegistryHelper;

public final class TripleBindingHandler implements encoding.Consumer {
    public static final TripleBindingHandler INSTANCE = new TripleBindingHandler();

    // Builds the field properties for tags 1 to 3.
    static {
        Registration first,second,third;
        first=new Registration(1,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,first));
        second=new Registration(2,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,second));
        third=new Registration(3,Policy.DEFAULT);
        RegistryHelper.unmodifiable(RegistryHelper.propertyMap(Event.class,third));

    }

    // Always fails for the given value.
    @Override
    public final void reject(Object value,Object target) {
        // The exception is built by RegistryHelper.encodingError and thrown, so no call returns
        // normally.
        throw RegistryHelper.encodingError(value);
    }
}
