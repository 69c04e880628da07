/*
 * Holds the favorites screen's composable pieces as lambda properties, so they can be passed
 * around as values: the body, a title text, a back icon and a title row.
 */
package com.zenvetia.jixiang.mine

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.dravanix.zbsh.R

object MyFavoriteComposables {
    val screen :@Composable () -> Unit = {
        myFavoriteScreen()
    }
    val title :@Composable  () -> Unit = {
        Text(text = "我的喜欢")
    }
    val backIcon :@Composable  () -> Unit= {
        Image(painter = painterResource(id = R.mipmap.icons_back_90) , contentDescription = "backIcon" )
    }
    /**
     * The scope comes in as an ordinary parameter rather than a receiver and is handed on
     * unchanged to myFavoriteRow.
     */
    val titleRow :@Composable (RowScope) -> Unit  = { rowScope:RowScope ->
        myFavoriteRow(rowScope)
    }
}
