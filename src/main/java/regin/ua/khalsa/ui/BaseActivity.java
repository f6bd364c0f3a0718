/*
 * Common AppCompatActivity parent for screens; it adds no behaviour of its own.
 */
package regin.ua.khalsa.ui;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity
{
}
