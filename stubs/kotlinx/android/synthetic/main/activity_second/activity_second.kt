// Stand-in for the Kotlin Android Extensions synthetic view properties of layout activity_second
// (import kotlinx.android.synthetic.main.activity_second.*; the compiler plugin that generated them
// no longer exists in Kotlin 2). Used by devices/SecondDisplayPresentation, a Presentation (a Dialog):
// each property looks its view up in the dialog's content view with findViewById, so it works
// once setContentView(R.layout.activity_second) has run.
package kotlinx.android.synthetic.main.activity_second

import android.app.Dialog
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvatix.siodroid.R

val Dialog.imageview_logo: ImageView get() = findViewById<ImageView>(R.id.imageview_logo)!!
val Dialog.imageview_second: ImageView get() = findViewById<ImageView>(R.id.imageview_second)!!
val Dialog.layoutVFD: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutVFD)!!
val Dialog.layoutVFDOutter: LinearLayout get() = findViewById<LinearLayout>(R.id.layoutVFDOutter)!!
val Dialog.textCaption: TextView get() = findViewById<TextView>(R.id.textCaption)!!
val Dialog.textView: TextView get() = findViewById<TextView>(R.id.textView)!!
val Dialog.webview_second: WebView get() = findViewById<WebView>(R.id.webview_second)!!
