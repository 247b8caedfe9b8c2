package com.telvitor.app.ui.player

object BarsCache {

    /** Nº máximo de títulos guardados (LRU). */
    const val MAX = 60

    /** Decodifica a string gerada por [serialize]. Entradas malformadas são ignoradas. */
    fun parse(s: String?): LinkedHashMap<String, LetterboxBars> {
        val out = LinkedHashMap<String, LetterboxBars>()
        if (s.isNullOrBlank()) return out
        for (entry in s.split(';')) {
            val parts = entry.split('=')
            if (parts.size == 2 && parts[0].isNotBlank()) {
                val nums = parts[1].split(',').mapNotNull { it.toFloatOrNull() }
                if (nums.size == 4 && nums.all { it in 0f..1f }) {
                    out[parts[0]] = LetterboxBars(nums[0], nums[1], nums[2], nums[3])
                }
            }
        }
        return out
    }

    fun serialize(map: Map<String, LetterboxBars>): String =
        map.entries
            .toList()
            .takeLast(MAX) // mantém só os mais recentes se ultrapassar
            .joinToString(";") { (id, b) -> "$id=${b.top},${b.bottom},${b.left},${b.right}" }

    /** Atualiza a entrada (reinserindo no fim ⇒ vira o mais recente) e devolve a string nova. */
    fun put(
        serialized: String?,
        key: String,
        bars: LetterboxBars,
    ): String {
        val map = parse(serialized)
        map.remove(key) // re-insere no fim ⇒ LRU
        map[key] = bars
        return serialize(map)
    }
}
