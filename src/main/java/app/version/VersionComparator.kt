/*
 * Orders dot-separated version strings part by part. The shorter list is padded with zero parts,
 * each part's digits are compared as a big integer and then its other characters are compared, and
 * the result is null when a differing part has no digit.
 */
package app.version

class VersionComparator {

    companion object {
        /**
         * A single shared Ordering, which keeps no state.
         */
        val instance = Ordering()
    }

    class Ordering {

        /**
         * this compareTo return can be: -1 = less, 0 = equal, or 1 = greater than,
         * @return null if value can not be compared with others
         *
         */
        fun compare(first: String, second: String): Int?{
            // Identical strings are equal even when none of their parts could be parsed.
            if (first == second)
                return 0

            var list1 = first.split('.').toMutableList()
            var list2 = second.split('.').toMutableList()

            // For example, "1.2" against "1.2.0" pads the first to 1.2.0 and returns 0.
            var dist = list1.count() - list2.count()
            if (dist == 0) {
                return compareParts(list1, list2)
            } else {
                val distList = mutableListOf<String>()
                for (i in 0 until Math.abs(dist)) {
                    distList.add("0")
                }

                if (dist > 0) {
                    list2.addAll(distList)
                } else {
                    list1.addAll(distList)
                }

                return compareParts(list1, list2)
            }
        }

        fun compareParts(part1: MutableList<String>,
                         part2: MutableList<String>): Int?{
            for (pair in part1.zip(part2)) {

                // Equal parts are skipped before parsing, so matching non-numeric parts such as
                // "beta" do not give null.
                if (pair.first == pair.second)
                    continue

                val p1 = splitNumericSuffix(pair.first) ?: return null
                val p2 = splitNumericSuffix(pair.second) ?: return null
                // Digits are compared as numbers: 10 beats 9, and 01 equals 1.
                if (p1.first.toBigInteger() != p2.first.toBigInteger()) {
                    return p1.first.toBigInteger().compareTo(p2.first.toBigInteger())
                }
                if (p1.second != p2.second) {
                    when {
                        // A part without a suffix ranks lower, so 2 is less than 2a.
                        p1.second.isEmpty() -> return -1
                        p2.second.isEmpty() -> return 1
                        else -> {
                            // Suffixes compare case-insensitively; the shorter one is padded with
                            // '0' characters, the first differing character decides, and
                            // Char.compareTo's result is returned as is, while fully equal
                            // suffixes move on to the next part.
                            var strPart1 = p1.second.lowercase()
                            var strPart2 = p2.second.lowercase()
                            var distChar = strPart1.length - strPart2.length
                            if (distChar != 0) {
                                var append = ""
                                for (i in 0 until Math.abs(distChar))
                                    append += "0"
                                if (distChar > 0)
                                    strPart2 += append
                                else
                                    strPart1 += append

                            }
                            for (singleChar in strPart1.zip(strPart2)) {
                                if (singleChar.first == singleChar.second)
                                    continue

                                return singleChar.first.compareTo(singleChar.second)
                            }
                        }
                    }

                }
            }
            return 0
        }

        /**
         * Digits and other characters are gathered separately wherever they occur, so 1a2 splits
         * into 12 and a; null means the part has no digit at all.
         */
        fun splitNumericSuffix(value: String): Pair<String, String>? {
            var numeric = ""
            var suffix = ""
            for (i in value.indices) {
                val str = value[i]
                when {
                    str.isDigit() -> numeric += str
                    else -> suffix += str
                }
            }

            if (numeric.isEmpty()) return null

            return Pair(numeric, suffix)
        }

    }

}
