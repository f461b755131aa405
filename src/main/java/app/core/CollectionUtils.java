/*
 * Two standalone set helpers that share no state. One sums element hash codes. The other removes a
 * collection's elements from a KeySetView, first unwrapping a CountedCollection to its elements,
 * then choosing which side to iterate by comparing sizes.
 */
package app.core;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class CollectionUtils {

    // Sums the hash codes of the elements, counting null as 0.
    public static int hashCodeSum(Set set){
        Iterator iterator=set.iterator();
        int sum=0;

        while(true){
            Object element;
            // Null elements are skipped inside this loop, so they add nothing. The method returns
            // once the iterator runs out, so an empty set gives 0. The int sum wraps silently on
            // overflow.
            do{
                if(!iterator.hasNext()){
                    return sum;
                }

                element=iterator.next();
            } while(element==null);

            sum+=element.hashCode();
        }
    }

    // Iterates the view instead of the collection when the collection is a larger set.
    public static boolean removeAll(KeySetView keySetView,Collection collection){
        boolean changed=false;
        if(collection instanceof CountedCollection){
            collection=((CountedCollection)collection).elements();
        }

        // Example: a 1000-element set against a 10-key view costs 10 contains lookups through the
        // view's iterator, not 1000 remove calls.
        if(collection instanceof Set&&collection.size()>keySetView.size()){
            Iterator iterator=keySetView.iterator();

            while(iterator.hasNext()){
                Object element=iterator.next();
                if(collection.contains(element)){
                    iterator.remove();
                    changed=true;
                }
            }
        }
        else{
            for(Object element:collection){
                // The compound OR keeps changed true once any single remove has succeeded.
                changed|=keySetView.remove(element);
            }
        }

        return changed;
    }
}
