/*
 * Static list helpers driven by small callback interfaces: filtering, searching, counting,
 * in-place removal, copying, mapping and grouping. Most of them return a new list or map and leave
 * the input alone; remove is the one that changes the list it is given. count and any are built on
 * where, and groupBy is built on groupByList.
 */
package com.veltedor.MyAppAPI.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// list helpers that take a predicate; a null list is treated as empty
public class CollectionUtilities {

    /**
     * Callback that decides whether an element matches; where, first, any, count and remove take
     * it.
     */
    public interface Predicate<T> {
        boolean evaluate(T element);
    }

    public interface CopyPredicate<T> {
        T copy(T elementToCopy);
    }

    public interface TransformPredicate<T, R> {
        R transform(T element);
    }

    public interface GroupByKeyPredicate<K, T> {
        K getKey(T element);
    }

    /**
     * Callback that gives every key an element belongs under, for groupByList.
     */
    public interface GroupByKeyListPredicate<K, T> {
        List<K> getKeyList(T element);
    }

    // the elements that match, in a new list
    public static <T> List<T> where(List<T> list, Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        if (list == null) return result;
        for (T element : list) {
            if (predicate.evaluate(element)) result.add(element);
        }
        return result;
    }

    // the first element that matches, or null
    public static <T> T first(List<T> list, Predicate<T> predicate) {
        if (list == null) return null;
        for (T element : list) {
            if (predicate.evaluate(element)) return element;
        }
        return null;
    }

    public static <T> boolean any(List<T> list, Predicate<T> predicate) {
        // count builds the whole filtered list, so the predicate runs on every element even after
        // a match is found.
        return count(list, predicate) > 0;
    }

    public static <T> int count(List<T> list, Predicate<T> predicate) {
        return where(list, predicate).size();
    }

    // removes the elements that match from the list itself
    public static <T> void remove(List<T> list, Predicate<T> predicate) {
        if (list == null) return;
        // Removal goes through the iterator, because calling list.remove inside a for-each loop
        // would throw ConcurrentModificationException. A list that does not support removal, such
        // as one from Arrays.asList, throws UnsupportedOperationException on the first match.
        for (Iterator<T> iterator = list.iterator(); iterator.hasNext(); ) {
            if (predicate.evaluate(iterator.next())) iterator.remove();
        }
    }

    // a new list of copies (null stays null)
    public static <T> List<T> clone(List<T> list, CopyPredicate<T> predicate) {
        // Unlike where and transform, a null list gives null here rather than an empty list.
        if (list == null) return null;
        List<T> result = new ArrayList<>();
        for (T element : list) {
            result.add(predicate.copy(element));
        }
        return result;
    }

    // maps each element, leaving out those that map to null
    public static <T, R> List<R> transform(List<T> list, TransformPredicate<T, R> predicate) {
        List<R> result = new ArrayList<>();
        if (list == null) return result;
        for (T element : list) {
            R transformed = predicate.transform(element);
            if (transformed != null) result.add(transformed);
        }
        return result;
    }

    public static <K, T> Map<K, List<T>> groupBy(List<T> list, final GroupByKeyPredicate<K, T> predicate) {
        // Each key is wrapped in a one-element list so that groupByList does the grouping.
        return groupByList(list, new GroupByKeyListPredicate<K, T>() {
            @Override
            public List<K> getKeyList(T element) {
                List<K> keys = new ArrayList<>();
                keys.add(predicate.getKey(element));
                return keys;
            }
        });
    }

    // puts each element under every key it gives
    public static <K, T> Map<K, List<T>> groupByList(List<T> list, GroupByKeyListPredicate<K, T> predicate) {
        // LinkedHashMap keeps the groups in the order their keys first appear; grouping "ab", "b",
        // "ac" by first letter gives a: [ab, ac] and then b: [b].
        Map<K, List<T>> result = new LinkedHashMap<>();
        if (list == null) return result;
        for (T element : list) {
            // An element given two keys lands in both groups, and a key repeated in its list adds
            // the element twice to that group.
            for (K key : predicate.getKeyList(element)) {
                List<T> group = result.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    result.put(key, group);
                }
                group.add(element);
            }
        }
        return result;
    }
}
