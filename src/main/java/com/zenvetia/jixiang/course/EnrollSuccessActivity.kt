package com.zenvetia.jixiang.course

import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import com.dravanix.zbsh.R
import common.AppContextProvider

/** Shown once a course has been joined: the enrolment success card of [UI]. */
class EnrollSuccessActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { UI() }
    }
}

/*
 * Draws a Compose payment-success screen. UI stacks a full-screen background image and, 250 dp
 * down, a white card listing phone number, course name and order number. DashedDivider rules
 * separate the rows, and two full-width buttons below them each show a short toast. DashedDivider
 * builds its dashes from a repeating gradient instead of drawing shapes. The composables hold no
 * state, and everything shown is fixed at composition apart from the first button's fill, which is
 * read from resources.
 */

/**
 * Four evenly spaced colour stops over a 15-pixel span give each tile about 5 px of solid black,
 * then 5 px fading to transparent, then 5 px clear. TileMode.Repeated repeats that tile across the
 * full width. Dash length is therefore set in pixels, not dp, so its physical size changes with
 * screen density.
 */
@Composable
fun DashedDivider() {
    val lineColor = Color.Black

    // The 1.dp height turns the gradient into a thin line; a taller box would show vertical
    // stripes of the same pattern.
    Box(
        modifier = Modifier
            .height(1.dp)
            .fillMaxWidth()
            .background(
                Brush.linearGradient(
                    colors = listOf(
                        lineColor,
                        lineColor,
                        Color.Transparent,
                        Color.Transparent
                    ),
                    start = Offset.Zero, // Start of the gradient
                    end = Offset(15f, 0f), // End of the gradient
                    tileMode = TileMode.Repeated // Repeat the gradient
                )
            )
    )
}

@Composable
fun Greeting() {
    Surface(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
    ) {

    }
}

/**
 * LocalContext is read once so the button colour resource can be resolved during composition.
 */
@Composable
fun UI() {
    val context = LocalContext.current
    // Children of a Box draw in declaration order, so the image is painted first and the card lies
    // over it.
    Box(
        modifier = Modifier.fillMaxSize()
    ) {
        // Background image covering the entire screen
        Image(
            painter = painterResource(id = R.mipmap.image_pay_success),
            contentDescription = null,
            modifier = Modifier
                .fillMaxSize()
        )

        // Rectangle positioned on top of the background image
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 20.dp, top = 250.dp, end = 20.dp)
                .clip(RoundedCornerShape(10.dp))
        ) {
            // The white background comes before the inner padding, so the padding area is white
            // too. wrapContentHeight keeps the card only as tall as its rows. The outer box is
            // padded and then clipped, so its rounded rectangle spans from 250 dp down to the
            // screen bottom, and only the card's top corners show as rounded.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .background(Color.White)
                    .padding(start = 30.dp, top = 50.dp, end = 30.dp)
            ) {
                // All three info rows share the same colour, 16 sp size, centred text and 10 dp
                // vertical padding, so each row sits 10 dp away from the dividers above and below
                // it.
                Text(
                    "报名手机号：13000000000",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp, bottom = 10.dp),
                    color = Color(0xFF400B0B),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                // The divider spans the column width inside the 30 dp side padding.
                DashedDivider()

                // fillMaxWidth fixes the width, so long text wraps onto several centred lines
                // instead of widening the card.
                Text(
                    " 课程名称：零基础学工笔零基础学工笔零基础学工笔零基础学工笔",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp, bottom = 10.dp),
                    color = Color(0xFF400B0B),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                DashedDivider()

                Text(
                    text = "订单号：217912781562901980000",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 10.dp, bottom = 10.dp),
                    color = Color(0xFF400B0B),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )

                // Space between Text and Button
                Spacer(modifier = Modifier.padding(all = 30.dp))

                // First Button
                Button(
                    onClick = {
                        // Handle button1 click
                        Toast.makeText(AppContextProvider.context, "onClick!", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(44.dp),
                    shape = RoundedCornerShape(5.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(ContextCompat.getColor(context, R.color.EE3B4A))),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp)
                ) {
                }

                // Space between the buttons
                Spacer(modifier = Modifier.padding(all = 10.dp))

                // Second Button
                Button(
                    onClick = {
                        // Handle button2 click
                        Toast.makeText(AppContextProvider.context, "onClick!", Toast.LENGTH_SHORT).show()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(40.dp)
                        .border(1.dp, Color.Red, RoundedCornerShape(5.dp)), // Add border to the second button
                    // Transparent background, the border is drawn by the modifier
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                    contentPadding = PaddingValues(start = 20.dp, end = 20.dp)
                ) {
                }

                // Padding on an empty Spacer counts on both sides, so all = 30.dp reserves 60 dp
                // of white below the second button. The earlier spacers likewise give gaps of 60
                // dp and 20 dp.
                Spacer(modifier = Modifier.padding(all = 30.dp))
            }
        }
    }
}
