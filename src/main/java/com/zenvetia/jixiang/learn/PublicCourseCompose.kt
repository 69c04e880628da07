/*
 * Draws the empty state for the public course page: a centred image and message, then a
 * pill-shaped button with a horizontal gradient that navigates to the course destination. Colours
 * come from app resources through the current Compose context. Navigation goes through the
 * NavController passed in, so a null controller leaves the button inert.
 */
package com.zenvetia.jixiang.learn

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.dravanix.zbsh.R

/**
 * Row content: a single "去选课" label, 17sp at weight 600.
 */
val publicCourseLambda: @Composable RowScope.() -> Unit = {
    Text("去选课", fontSize = 17.sp, fontWeight = FontWeight(600))
}

@Composable
fun PublicEmptyCourseUI(navController: NavController?) {
    // Needed to resolve the colour resources for the gradient brush.
    val context = LocalContext.current
    // fillMaxSize followed by wrapContentSize(Center) centres the whole block inside the padded
    // screen area, and the arrangement keeps its children stacked in the middle.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
            .wrapContentSize(Alignment.Center),
        // 垂直居中排列
        verticalArrangement = Arrangement.Center,
        // 水平居中对齐
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The inner column keeps the image and message centred on each other, independent of the
        // button below.
        Column(
            // 水平居中对齐
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Image(
                painter = painterResource(R.mipmap.image_empty_no_course), contentDescription = ""
            )
            Text(
                text = "暂无内容，去发现更多好课吧！", color = Color(0xFF999999), fontSize = 14.sp, fontWeight = FontWeight(400)
            )
        }

        // 按钮距离顶部的距离为24dp
        Spacer(modifier = Modifier.height(24.dp))

        // 创建渐变画刷，从FFFA982A到FFF8611C
        val gradientBrush = Brush.horizontalGradient(
            colors = listOf(
                Color(ContextCompat.getColor(context, R.color.FFFA982A)),  // 起始颜色
                Color(ContextCompat.getColor(context, R.color.FFF8611C)) // 结束颜色
            )
        )
        // The gradient is painted by the background modifier over the fixed 165x44dp area, and the
        // button's container colour is transparent so it does not cover that gradient. A 50dp
        // corner radius on a 44dp-tall box is more than half the height, so the ends render fully
        // round.
        Button(
            modifier = Modifier
                .size(width = 165.dp, height = 44.dp)
                .graphicsLayer(shape = MaterialTheme.shapes.medium)
                .background(
                    brush = gradientBrush,
                    shape = RoundedCornerShape(50.dp)
                ),
            onClick = {
                navController?.navigate(R.id.navigation_course)
            },
            colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
        ) {
            Text(
                "去发现", fontSize = 16.sp, fontWeight = FontWeight(400)
            )
        }
    }
}
