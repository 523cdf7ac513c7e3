// Stands for androidx.collection.SimpleArrayMap.
package collection

typealias SmallMap = androidx.collection.SimpleArrayMap<Any?, Any?>
