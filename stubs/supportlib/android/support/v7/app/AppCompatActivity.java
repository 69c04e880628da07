// Stand-in for the old support library's AppCompatActivity, which UCrop 2.2.0's crop screen extends: androidx's class under the old name, so the crop screen's class loads.
package android.support.v7.app;

public class AppCompatActivity extends androidx.appcompat.app.AppCompatActivity {
}
