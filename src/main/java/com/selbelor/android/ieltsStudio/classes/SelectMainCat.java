package com.selbelor.android.ieltsStudio.classes;

import androidx.appcompat.app.AppCompatActivity;

// The screen that a verified mobile number opens; nothing of it is called.
public class SelectMainCat extends AppCompatActivity {
}
