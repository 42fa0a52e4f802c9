/*
 * Builds AppUpdater instances for Kotlin callers in a builder-block style. Each helper null-checks
 * its arguments through Intrinsics and creates an AppUpdater.Builder from a Context, or from a
 * Fragment's requireContext(). It then either hands that builder to a caller block or sets only a
 * URL, and finally calls build().
 */
package com.king.app.updater;

import android.content.Context;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class AppUpdaterKt {
    public static final AppUpdater appUpdater(Context context, Function1<? super AppUpdater.Builder, Unit> block) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(block, "block");
        AppUpdater.Builder builder = new AppUpdater.Builder(context);
        // The block runs once on the fresh builder before build(), so only settings it makes reach
        // the result.
        block.invoke(builder);
        return builder.build();
    }

    public static final AppUpdater appUpdaterWithContext(Context appUpdaterWithContext, Function1<? super AppUpdater.Builder, Unit> block) {
        // "<this>" in the null-check message marks the context as an extension receiver; otherwise
        // this works like appUpdater.
        Intrinsics.checkNotNullParameter(appUpdaterWithContext, "<this>");
        Intrinsics.checkNotNullParameter(block, "block");
        AppUpdater.Builder builder = new AppUpdater.Builder(appUpdaterWithContext);
        block.invoke(builder);
        return builder.build();
    }

    public static final AppUpdater appUpdaterWithContext(Fragment appUpdaterWithContext, Function1<? super AppUpdater.Builder, Unit> block) {
        Intrinsics.checkNotNullParameter(appUpdaterWithContext, "<this>");
        Intrinsics.checkNotNullParameter(block, "block");
        // requireContext() throws if the fragment is not attached, so this variant needs an
        // attached fragment.
        Context requireContext = appUpdaterWithContext.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        AppUpdater.Builder builder = new AppUpdater.Builder(requireContext);
        block.invoke(builder);
        return builder.build();
    }

    public static final AppUpdater appUpdaterWithContext(Context appUpdaterWithContext, String url) {
        Intrinsics.checkNotNullParameter(appUpdaterWithContext, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        // Shortcut that sets only the download URL and leaves every other builder option at its
        // default.
        return new AppUpdater.Builder(appUpdaterWithContext).setUrl(url).build();
    }

    public static final AppUpdater appUpdaterWithContext(Fragment appUpdaterWithContext, String url) {
        Intrinsics.checkNotNullParameter(appUpdaterWithContext, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        // Same attached-fragment requirement as the block variant, followed by the URL-only
        // shortcut.
        Context requireContext = appUpdaterWithContext.requireContext();
        Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext(...)");
        return new AppUpdater.Builder(requireContext).setUrl(url).build();
    }
}
