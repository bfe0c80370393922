/*
 * Drives the start screen and checks where each of its three buttons leads. Each test starts a
 * fresh activity with TestDevice.start and taps one button. It then reads the intent the tap
 * started, or the NavController's destination. The picker test also feeds a result back into the
 * activity, and the editor destination appears only after receiveResult.
 */
package obdeno.blurvideo

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EntryScreenTest {

    @Test
    fun pickedVideoReachesEditorWithItsUri() {
        val activity = TestDevice.start()
        val uri = Uri.parse("content://media/external/video/media/7")
        TestDevice.tap(activity.findViewById(R.id.selectVideoButton))
        // The read must follow the tap, because the picker intent is recorded only when the button
        // starts it.
        val picker = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        assertEquals("video/*", picker.type)

        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, Intent().setData(uri))
        val nav = TestDevice.nav(activity)
        assertEquals(R.id.BlurVideoEditorFragment, nav.currentDestination!!.id)
        assertEquals(uri, nav.currentBackStackEntry!!.arguments!!.get("videoUri"))
    }

    @Test
    fun savedVideosButtonOpensSavedList() {
        val activity = TestDevice.start()
        TestDevice.tap(activity.findViewById(R.id.savedVideoButton))
        assertEquals(R.id.SavedVideosFragment, TestDevice.nav(activity).currentDestination!!.id)
    }

    @Test
    fun likeButtonOpensStorePage() {
        val activity = TestDevice.start()
        TestDevice.tap(activity.findViewById(R.id.likeButton))
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=obdeno.blurvideo", intent.dataString)
    }
}
