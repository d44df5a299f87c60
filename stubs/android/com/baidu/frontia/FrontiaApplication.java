package com.baidu.frontia;

import android.app.Application;

/**
 * Stand-in for the Baidu Frontia SDK's Application, which no registry serves: a plain Application
 * that adds nothing.
 */
public class FrontiaApplication extends Application {
}
