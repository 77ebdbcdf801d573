package com.example.newmic;

public final class BuildConfig {}
