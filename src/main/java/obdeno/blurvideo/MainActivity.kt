/*
 * On each activity creation, sets up AppFileManager directories first, then clears temporary
 * videos and temporary jpeg and png images.
 */
package obdeno.blurvideo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import obdeno.commonvideoeditor.file.AppFileManager

class MainActivity : AppCompatActivity(R.layout.activity_main) {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		AppFileManager.initDirs(applicationContext)
		AppFileManager.clearTempVideos()
		AppFileManager.clearTempImages("", "jpeg")
		AppFileManager.clearTempImages("", "png")
	}
}
