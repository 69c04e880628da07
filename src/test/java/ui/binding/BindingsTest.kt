/*
 * Inflates each binding with the layout inflater of an AppCompatActivity that Robolectric builds,
 * then reads one property of a bound view. The read results are discarded: the reads exist so the
 * test fails if a binding cannot find its view or that view has another type.
 */
package ui.binding

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Each binding inflates its layout and finds every view it binds, of the type it casts to. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    private val inflater = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().layoutInflater

    @Test
    fun everyBindingBindsItsLayout() {
        val main = MainActivityBinding.inflate(inflater)
        // The main layout's root view must be the same object as its bound content layout.
        assertSame(main.root, main.contentLayout)
        main.navView.menu
        LearnFragmentBinding.inflate(inflater).tabViewPage.adapter
        LoginMobileNumberBinding.inflate(inflater).verificationCodeText.text
        SelectGenderAgeBinding.inflate(inflater).selectAgeTitle.text
        SelectSkuBinding.inflate(inflater).recyclerView.layoutManager
    }
}
