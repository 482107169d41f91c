/*
 * Glide module implementation that hands options and component registration to the app's module,
 * excludes no other modules, and makes every request manager a GlideRequests.
 */
package com.bumptech.glide;

import android.content.Context;

import code.reader.common.glide.GlideRequests;
import code.reader.common.glide.MyAppGlideModule;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

/**
 * Glide 在启动时按类名反射加载的模块（无参构造）：配置交给 MyAppGlideModule，
 * 并让 Glide 创建 GlideRequests，这样 GlideApp.with 里的强制转换成立。
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    /**
     * This single instance receives each configuration call, so its settings decide how Glide is
     * built.
     */
    private final MyAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl() {
        appGlideModule = new MyAppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Whether Glide also reads modules declared in the manifest is left to the app's module.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means no other module is skipped.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @Override
            public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode,
                                        Context context) {
                // Glide calls this for each request manager it creates, so each one it hands out
                // is a GlideRequests built with the same arguments.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
