package obdeno.blurvideo

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import java.io.File
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.util.ReflectionHelpers

/**
 * What the phone does in a run: starts the app, lets time pass, answers the video picker, makes
 * test videos with ffmpeg and plays them (Robolectric's MediaPlayer, given the file's real size and
 * duration).
 */
object TestDevice {

    /** Installs the manifest's content providers, as the phone does for the app, and starts it. */
    fun start(): AppCompatActivity {
        // Frames are drawn as the clock passes, and drawing one does not move the clock on.
        ShadowChoreographer.setPaused(true)
        // Each test is a new process on the phone: FileProvider's paths of the last one go.
        ReflectionHelpers.setStaticField(FileProvider::class.java, "sCache", HashMap<String, Any>())
        val context = RuntimeEnvironment.getApplication()
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
            @Suppress("UNCHECKED_CAST")
            // ML Kit keeps its context across tests, which the phone starts anew as one process each.
            runCatching { Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it) }
        }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    fun nav(activity: AppCompatActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_container) as NavHostFragment).navController

    /** Lets 40 ms pass on the main looper's clock and a little in real time, until done. */
    fun waitFor(seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40))
            Thread.sleep(5)
        }
    }

    fun tap(view: View) {
        view.performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    /** Taps "select video" and picks the given Uri in the picker. */
    fun pickVideo(activity: AppCompatActivity, uri: Uri) {
        tap(activity.findViewById(R.id.selectVideoButton))
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /** A finger pressed at (fromX, fromY) on the view, moved to (toX, toY) and lifted. */
    fun drag(view: View, fromX: Float, fromY: Float, toX: Float, toY: Float) {
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_MOVE, toX, toY, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 40, MotionEvent.ACTION_UP, toX, toY, 0))
    }

    /** Picks the video, waits for the editor to copy it and plays it in the editor's VideoView. */
    fun openInEditor(activity: AppCompatActivity, video: File): MediaPlayer {
        pickVideo(activity, Uri.fromFile(video))
        return playInEditor(activity, video)
    }

    /** Waits for the editor to copy the picked video and plays it in the editor's VideoView. */
    fun playInEditor(activity: AppCompatActivity, video: File): MediaPlayer {
        waitFor { activity.findViewById<VideoView>(R.id.playbackVideoView)?.let { shadowOf(it).videoURIString } != null }
        val videoView = activity.findViewById<VideoView>(R.id.playbackVideoView)
        val player = play(videoView, video)
        waitFor { videoView.width > 0 }
        shadowOf(Looper.getMainLooper()).idle()
        return player
    }

    /** Prepares a MediaPlayer for the VideoView's Uri as the phone's decoder would. */
    fun play(videoView: VideoView, video: File): MediaPlayer {
        val (width, height) = probe(video, "stream=width,height", "v:0").split(",").map { it.toInt() }
        val durationMs = (probe(video, "format=duration").toDouble() * 1000).toInt()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(durationMs, 0) }
        val player = object : MediaPlayer() {
            private var params = PlaybackParams().setSpeed(1f)

            override fun getPlaybackParams() = params

            // As on the phone: a prepared player starts at a non-zero speed and pauses at zero.
            override fun setPlaybackParams(params: PlaybackParams) {
                this.params = params
                if (params.speed != 0f) start() else pause()
            }
        }
        player.setDataSource(shadowOf(videoView).videoURIString)
        player.prepare()
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", width)
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", height)
        shadowOf(videoView).onPreparedListener.onPrepared(player)
        return player
    }

    /** Makes an mp4 with ffmpeg from a lavfi video source and a tone. */
    fun makeVideo(name: String, videoSource: String, seconds: Int = 2): File {
        val file = File(System.getProperty("java.io.tmpdir"), "$name.mp4")
        ffmpeg("-y", "-f", "lavfi", "-i", videoSource, "-f", "lavfi", "-i", "sine=frequency=440",
            "-t", "$seconds", "-r", "25", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac", file.path)
        return file
    }

    /**
     * A 128x96 video in which a drawn face (skin-coloured ellipse, dark eyes, red mouth) moves
     * right over a dark background.
     */
    fun makeFaceVideo(): File {
        val video = File(System.getProperty("java.io.tmpdir"), "face.mp4")
        ffmpeg("-y", "-f", "lavfi", "-i", "color=c=0x282828:s=128x96:r=25", "-i", makeFace().path,
            "-filter_complex", "[0][1]overlay=x='10+30*t':y=20", "-t", "2", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.path)
        return video
    }

    /** A still 700x520 video of 28 drawn faces, in 7 columns and 4 rows, 100 and 130 px apart. */
    fun makeFaceGridVideo(): File {
        val grid = File(System.getProperty("java.io.tmpdir"), "faces.png")
        ffmpeg("-y", "-i", makeFace().path, "-vf", "pad=100:130:28:37:color=0x282828,loop=27:1:0,tile=7x4",
            "-frames:v", "1", grid.path)
        val video = File(System.getProperty("java.io.tmpdir"), "faces.mp4")
        ffmpeg("-y", "-loop", "1", "-i", grid.path, "-t", "0.2", "-r", "25", "-pix_fmt", "yuv420p", "-c:v", "libx264", video.path)
        return video
    }

    /** A 44x56 face: a skin-coloured ellipse with dark eyes and a red mouth. */
    private fun makeFace(): File {
        fun channel(eyes: Int, mouth: Int, skin: Int) = "if(lte(pow((X-22)/20\\,2)+pow((Y-28)/26\\,2)\\,1)\\," +
                "if(lt(hypot(X-14\\,Y-22)\\,3)+lt(hypot(X-30\\,Y-22)\\,3)\\,$eyes\\," +
                "if(between(Y\\,38\\,42)*between(X\\,14\\,30)\\,$mouth\\,$skin))\\,40)"
        val face = File(System.getProperty("java.io.tmpdir"), "face.png")
        ffmpeg("-y", "-f", "lavfi", "-i", "color=c=0x282828:s=44x56,format=rgb24,geq=r='${channel(30, 190, 225)}'" +
                ":g='${channel(25, 30, 175)}':b='${channel(25, 30, 130)}'", "-frames:v", "1", face.path)
        return face
    }

    /** A 160x120 video in which a white 24 px square moves right (40 px a second) from x=20, y=48. */
    fun makeSquareVideo(seconds: Int = 2, speed: Int = 40): File = makeVideo("square$speed", "color=c=black:s=160x120:r=25[bg];" +
            "color=c=white:s=24x24:r=25[box];[bg][box]overlay=x='20+$speed*t':y=48", seconds)

    fun ffmpeg(vararg args: String) = run(listOf("ffmpeg", "-v", "error") + args)

    fun probe(video: File, entries: String, stream: String? = null): String = run(
        listOf("ffprobe", "-v", "error") + (if (stream != null) listOf("-select_streams", stream) else listOf()) +
                listOf("-show_entries", entries, "-of", "csv=p=0", video.path)
    ).trim()

    private fun run(command: List<String>): String {
        val process = ProcessBuilder(command).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor() == 0) { output }
        return output
    }
}
