package sdk.common.util.json

/** Puts the value only when it is not null, so an absent value leaves no key. */
fun <V> MutableMap<String, V>.putIfNotNull(key: String, value: V?) {
    // A null value leaves any existing entry for the key unchanged.
    if (value != null) put(key, value)
}
