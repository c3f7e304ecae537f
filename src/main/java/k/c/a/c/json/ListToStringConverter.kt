/*
 * Converts every element with toString, then formats that list as a bracketed, comma-separated
 * string.
 */
package k.c.a.c.json

class ListToStringConverter : JsonSerializer<List<*>, String> {
    override fun toJson(input: List<*>): String {
        return input
            .map { it.toString() }
            .toString()
    }
}
