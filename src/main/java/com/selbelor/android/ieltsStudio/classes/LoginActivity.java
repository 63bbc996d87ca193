package com.selbelor.android.ieltsStudio.classes;

import androidx.appcompat.app.AppCompatActivity;

// The log-in screen that sign-up and code verification open; nothing of it is called.
public class LoginActivity extends AppCompatActivity {
}
