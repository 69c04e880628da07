/*
 * Builds the favourites page in Compose: a white full-screen column whose 48 dp row hosts the
 * title bar. The bar's content comes from myFavoriteRow, which draws the shared lambdas held in
 * MyFavoriteComposables.
 */
package com.zenvetia.jixiang.mine

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

/** The favourites page: its title bar over a white page. */
@Composable
fun myFavoriteScreen() {
    Column(modifier = Modifier.fillMaxSize().background(Color.White)) {
        Row(
            modifier = Modifier.fillMaxWidth().height(48.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The Row's own scope is passed on so the title can take a weight inside this row.
            myFavoriteRow(this)
        }
    }
}

/** The title bar's row: the back icon, which closes the page, then the title in the middle. */
@Composable
fun myFavoriteRow(rowScope: RowScope) {
    val context = LocalContext.current
    // Padding precedes clickable, so the 12 dp margin is outside the tappable area; finish runs
    // only when the context is an Activity, otherwise the tap does nothing.
    Box(modifier = Modifier.padding(12.dp).clickable { (context as? Activity)?.finish() }) {
        MyFavoriteComposables.backIcon()
    }
    with(rowScope) {
        // weight(1f) gives the title all width left after the back icon, so it is centred in that
        // remaining space rather than across the whole bar.
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
            MyFavoriteComposables.title()
        }
    }
}
