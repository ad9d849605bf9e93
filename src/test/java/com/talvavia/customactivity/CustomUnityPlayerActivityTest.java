/*
 * Drives CustomUnityPlayerActivity and CustomUnityApplication under Robolectric. Launching creates
 * the UnityPlayer and loads manifest meta-data, and lifecycle callbacks reach every constructed
 * ActivityLifeCycle. Hook classes named in application meta-data are called by reflection, and
 * ReqPermission asks only for permissions not yet granted. Hooks record into the shared static
 * calls list, which setUp empties along with the activity's static state.
 */
package com.talvavia.customactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomUnityPlayerActivityTest {

    /**
     * Filled by the hook methods in call order and compared as whole lists, so any extra or
     * missing call fails a test.
     */
    static List<Object> calls = new ArrayList<Object>();

    /**
     * Each method records a marker or its arguments, so the tests can see which hook ran and in
     * what order.
     */
    public static class Hook {
        public static void onActivityCreate(Context context, Bundle savedInstanceState) {
            calls.add(context);
            calls.add(savedInstanceState);
        }

        public static void onAppAttachBaseContext(Context context) {
            calls.add("attach");
            calls.add(context);
        }

        public static void onAppCreate(Context context) {
            calls.add("create");
            calls.add(context);
        }
    }

    /**
     * Throws from its hook, to show that the exception is caught and the other hook still runs.
     */
    public static class BrokenHook {
        public static void onActivityCreate(Context context, Bundle savedInstanceState) {
            throw new IllegalStateException("broken hook");
        }
    }

    /**
     * appInfo and lifeCycleListener are static, so without this reset the plugins and application
     * info from one test would carry into the next.
     */
    @Before
    public void setUp() {
        CustomUnityPlayerActivity.appInfo = null;
        CustomUnityPlayerActivity.lifeCycleListener.clear();
        calls.clear();
    }

    /**
     * Maps key to the hook's class name in the package's application meta-data; the key's prefix
     * decides which hook method is looked up.
     */
    private static void putMetaData(String key, Class<?> hook) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.putString(key, hook.getName());
    }

    @Test
    public void launchMakesUnityPlayerAndLoadsManifestMetaData() {
        // Made before launch: constructing an ActivityLifeCycle registers it, and getActivity then
        // returns the launched activity.
        ActivityLifeCycle plugin = new ActivityLifeCycle();
        Activity activity = Robolectric.setupActivity(CustomUnityPlayerActivity.class);

        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity, plugin.getActivity());
        assertTrue(activity.getApplication() instanceof CustomUnityApplication);
        assertEquals("com.talvavia.customactivity", activity.getPackageName());
        // This value comes from the manifest's meta-data, read through the plugin.
        assertEquals(12451000, plugin.getApplicationInfo().metaData.getInt("com.google.android.gms.version"));
    }

    @Test
    public void lifecycleEventsReachRegisteredPlugins() {
        final List<Object> events = new ArrayList<Object>();
        // No registration call follows, because constructing the anonymous subclass is enough for
        // it to receive events.
        new ActivityLifeCycle() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onRestart() { events.add("restart"); }
            @Override public void onResume() { events.add("resume"); }
            @Override public void onPause() { events.add("pause"); }
            @Override public void onStop() { events.add("stop"); }
            @Override public void onDestroy() { events.add("destroy"); }
            @Override public void onNewIntent(Intent intent) { events.add(intent); }
            @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
                events.addAll(Arrays.asList(requestCode, resultCode, data));
            }
            @Override public void onConfigurationChanged(Configuration newConfig) {
                events.add(newConfig.orientation);
            }
            @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                events.addAll(Arrays.asList(requestCode, permissions[0], grantResults[0]));
            }
        };
        // setup runs create, start and resume, which gives the first two recorded events.
        ActivityController<CustomUnityPlayerActivity> controller =
                Robolectric.buildActivity(CustomUnityPlayerActivity.class).setup();
        CustomUnityPlayerActivity activity = controller.get();
        Intent newIntent = new Intent("next");
        controller.newIntent(newIntent);
        Intent request = new Intent("pick");
        Intent data = new Intent("picked");
        // The result comes back through onActivityResult as three events: request code 7,
        // RESULT_OK and data.
        activity.startActivityForResult(request, 7);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The expected list has no pause or stop here, so the change reaches
        // onConfigurationChanged without the activity being recreated.
        controller.configurationChange(landscape);
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        // restart records restart then start; resume is not called again, so the second pause
        // follows start directly.
        controller.pause().stop().restart().pause().stop().destroy();

        assertEquals(Arrays.asList("start", "resume", newIntent, 7, Activity.RESULT_OK, data,
                Configuration.ORIENTATION_LANDSCAPE, 1, Manifest.permission.CAMERA, 0,
                "pause", "stop", "restart", "start", "pause", "stop", "destroy"), events);
    }

    /**
     * Both keys start with onActivityCreate: the broken hook throws, yet onCreate goes on and the
     * working hook is still called.
     */
    @Test
    public void onActivityCreateHooksRunAndAFailingOneDoesNotStopOnCreate() {
        putMetaData("onActivityCreateBroken", BrokenHook.class);
        putMetaData("onActivityCreateHook", Hook.class);
        Bundle saved = new Bundle();

        CustomUnityPlayerActivity activity =
                Robolectric.buildActivity(CustomUnityPlayerActivity.class).create(saved).start().resume().get();

        // Only the working hook recorded anything: the activity as context and the very Bundle
        // passed to create.
        assertEquals(Arrays.<Object>asList(activity, saved), calls);
        assertSame(activity, CustomUnityPlayerActivity.getActivity());
    }

    @Test
    public void applicationRunsAppHooksOnceEach() throws Exception {
        putMetaData("onAppAttachBaseContextHook", Hook.class);
        putMetaData("onAppCreateHook", Hook.class);

        Instrumentation instrumentation = new Instrumentation();
        // newApplication attaches the base context, which fires attachBaseContext;
        // callApplicationOnCreate then fires onCreate, so the hooks run in that order.
        Application app = Instrumentation.newApplication(CustomUnityApplication.class,
                RuntimeEnvironment.getApplication().getBaseContext());
        instrumentation.callApplicationOnCreate(app);

        // Prefix matching keeps each hook to one call: onAppCreateHook does not start with
        // onAppAttachBaseContext, and onAppAttachBaseContextHook does not start with onAppCreate,
        // which gives exactly four entries.
        assertEquals(Arrays.<Object>asList("attach", app, "create", app), calls);
    }

    @Test
    public void reqPermissionAsksOnlyForUngrantedOnes() {
        Activity activity = Robolectric.setupActivity(CustomUnityPlayerActivity.class);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // Permissions are passed as one string split on |. CAMERA is already granted, so only
        // RECORD_AUDIO is requested, with request code 1.
        CustomUnityPlayerActivity.ReqPermission(Manifest.permission.CAMERA + "|" + Manifest.permission.RECORD_AUDIO);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CustomUnityPlayerActivity.ReqPermission(Manifest.permission.CAMERA + "|" + Manifest.permission.RECORD_AUDIO);
        // With both permissions granted no request is made, so the last recorded request is still
        // the same object.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
