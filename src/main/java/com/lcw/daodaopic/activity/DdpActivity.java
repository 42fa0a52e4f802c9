package com.lcw.daodaopic.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.lcw.daodaopic.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

/**
 * Base of the app's screens. onCreate inflates the layout named by {@link #bindLayout()}, sets up
 * the status bar, then calls {@link #initView()}, {@link #initData()} and {@link #getData()} in
 * that order, so data steps can use the views already looked up. A screen with
 * {@link Subscribe} methods is registered on the EventBus for its lifetime; the toolbar's back
 * arrow closes the screen.
 */
public abstract class DdpActivity extends AppCompatActivity {

    /** Status bar and navigation bar set-up of this screen; screens reset and re-init it. */
    protected ImmersionBar mImmersionBar;

    private boolean eventBusRegistered;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindLayout runs before any view exists, so it must not look views up.
        setContentView(bindLayout());

        mImmersionBar = ImmersionBar.with(this);
        // fitsSystemWindows keeps the content below the status bar instead of drawing under it.
        mImmersionBar.statusBarColor(R.color.colorPrimary).fitsSystemWindows(true).init();

        // EventBus throws when an object registers twice, hence the isRegistered check.
        if (hasSubscriberMethods() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
            // Only a registration made here is undone in onDestroy.
            eventBusRegistered = true;
        }

        initView();
        initData();
        getData();
    }

    @Override
    protected void onDestroy() {
        if (eventBusRegistered) {
            EventBus.getDefault().unregister(this);
            eventBusRegistered = false;
        }
        super.onDestroy();
    }

    /** The toolbar's back arrow closes the screen. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * @return the layout resource this screen shows; runs before the layout is inflated, so a
     * screen may also set its theme here
     */
    protected abstract int bindLayout();

    /** Looks up the views and sets their listeners. */
    protected abstract void initView();

    /** Reads the screen's input (intent extras, saved values) and fills the views. */
    protected void initData() {
    }

    /** Further loading that needs the views and data above; runs last. */
    protected void getData() {
    }

    /**
     * EventBus refuses to register an object without subscriber methods, so this looks for a
     * public method annotated with Subscribe on this class or its superclasses.
     */
    private boolean hasSubscriberMethods() {
        // The walk stops before DdpActivity, which declares no subscriber. getDeclaredMethods also
        // lists non-public methods, so a private annotated method counts as well.
        for (Class<?> c = getClass(); c != null && c != DdpActivity.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    return true;
                }
            }
        }
        return false;
    }
}
