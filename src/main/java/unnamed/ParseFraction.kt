package unnamed

/**
 * "n/d" as a number; a zero or missing denominator gives 0.
 */
fun String.parseFraction(): Double {
    val parts = split('/')
    val d = parts.getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0
    return if (d == 0.0) 0.0 else (parts[0].trim().toDoubleOrNull() ?: 0.0) / d
}
