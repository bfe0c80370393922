package obdeno.commonvideoeditor.file

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks a piece of content of the given mime type, such as any video, and gives back its Uri.
 */
class GetContentActivity : ActivityResultContracts.GetContent()
