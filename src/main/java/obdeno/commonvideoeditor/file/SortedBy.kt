package obdeno.commonvideoeditor.file

/**
 * Order of CoroutineOperations.listFiles: NAME by file name, MODIFIED newest first.
 */
enum class SortedBy {
    /**
     * String order, so "f-10" comes before "f-9".
     */
    NAME,
    MODIFIED
}
