/*
 * Stand-in for FFmpegKit (com.arthenica.ffmpegkit), which no registry serves and whose Android
 * binaries can't load on the JVM: just the members the app calls, running Debian's ffmpeg (apt
 * package ffmpeg) as a process.
 */
package com.arthenica.ffmpegkit

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Runs each command through the system's ffmpeg as a separate process on its own thread, unlike
 * FFmpegKit, which runs ffmpeg in-process. executeAsync parses the command and registers the
 * session so cancel can reach it. When the process ends, it sets the return code and calls the
 * completion callback. Frame counts read from ffmpeg's progress output feed the statistics
 * callback.
 */
fun interface FFmpegSessionCompleteCallback {
    fun apply(session: FFmpegSession)
}

fun interface StatisticsCallback {
    fun apply(statistics: Statistics)
}

/**
 * Carries only the video frame number, while FFmpegKit's Statistics also reports time, size,
 * bitrate and speed.
 */
class Statistics(val videoFrameNumber: Int)

class ReturnCode(val value: Int) {
    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255

        @JvmStatic
        fun isSuccess(returnCode: ReturnCode?) = returnCode?.value == SUCCESS

        @JvmStatic
        fun isCancel(returnCode: ReturnCode?) = returnCode?.value == CANCEL
    }
}

/**
 * One run of ffmpeg: its arguments, and once it has ended its return code and log.
 */
class FFmpegSession(val arguments: Array<String>) {
    var returnCode: ReturnCode? = null
        private set
    var failStackTrace: String? = null
        private set
    private val log = StringBuffer()
    val output: String
        get() = log.toString()
    @Volatile
    private var process: Process? = null
    @Volatile
    private var isCancelled = false

    internal fun run() {
        try {
            val started = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-progress", "pipe:1", "-nostats") + arguments).start()
            process = started
            if (isCancelled) started.destroy()
            val logReader = thread {
                runCatching { started.errorStream.bufferedReader().forEachLine { log.append(it).append('\n') } }
            }
            started.inputStream.bufferedReader().forEachLine { line ->
                if (line.startsWith("frame=")) {
                    line.substringAfter('=').trim().toIntOrNull()?.let { FFmpegKitConfig.statisticsCallback?.apply(Statistics(it)) }
                }
            }
            val exitCode = started.waitFor()
            logReader.join()
            returnCode = ReturnCode(if (isCancelled) ReturnCode.CANCEL else exitCode)
        } catch (e: Exception) {
            failStackTrace = e.stackTraceToString()
            returnCode = ReturnCode(if (isCancelled) ReturnCode.CANCEL else 1)
        }
    }

    internal fun cancel() {
        isCancelled = true
        process?.destroy()
    }
}

object FFmpegKit {
    private val running = CopyOnWriteArrayList<FFmpegSession>()

    @JvmStatic
    fun executeAsync(command: String, completeCallback: FFmpegSessionCompleteCallback): FFmpegSession {
        val session = FFmpegSession(FFmpegKitConfig.parseArguments(command))
        running.add(session)
        thread {
            session.run()
            running.remove(session)
            completeCallback.apply(session)
        }
        return session
    }

    /**
     * Cancels every running session.
     */
    @JvmStatic
    fun cancel() {
        running.forEach { it.cancel() }
    }
}

object FFmpegKitConfig {
    @Volatile
    internal var statisticsCallback: StatisticsCallback? = null

    @JvmStatic
    fun enableStatisticsCallback(callback: StatisticsCallback?) {
        statisticsCallback = callback
    }

    /**
     * Splits a command at spaces; text in single or double quotes stays one argument.
     */
    @JvmStatic
    fun parseArguments(command: String): Array<String> {
        val arguments = mutableListOf<String>()
        val current = StringBuilder()
        var quote: Char? = null
        var inArgument = false
        for (c in command) {
            when {
                quote != null && c == quote -> quote = null
                quote == null && (c == '\'' || c == '"') -> { quote = c; inArgument = true }
                quote == null && c == ' ' -> {
                    if (inArgument) arguments.add(current.toString())
                    current.clear()
                    inArgument = false
                }
                else -> { current.append(c); inArgument = true }
            }
        }
        if (inArgument) arguments.add(current.toString())
        return arguments.toTypedArray()
    }
}
