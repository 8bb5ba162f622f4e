/*
 * Registers a Glide model loader for String models, so images requested by URL string are fetched
 * with headers chosen for each host. The loader is prepended ahead of Glide's built-in String
 * loaders, and handles always returns true, so it takes every String model. Each string is used
 * unchanged as the URL. When its host matches the token service's host, a bearer access token from
 * LocalCacheManager and a JSON accept header are added; otherwise no headers are sent. The fetch
 * itself is done by the GlideUrl-to-InputStream loader that the factory obtains from Glide.
 */
package com.veltedor.MyAppUI.Utilities;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.module.AppGlideModule;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;

import java.io.InputStream;

/**
 * The annotation, together with extending AppGlideModule, lets Glide's annotation processor find
 * this module and call registerComponents when Glide is set up.
 */
@GlideModule
public class GlideModuleWithHeaders extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // prepend, rather than append, puts this loader ahead of the default handlers for String
        // models.
        registry.prepend(String.class, InputStream.class, new HeaderLoader.HeaderLoaderFactory());
    }

    private static class HeaderLoader extends BaseGlideUrlLoader<String> {
        /**
         * A single shared empty header set is returned for every foreign host.
         */
        public static final Headers EMPTY_HEADERS = new LazyHeaders.Builder().build();

        protected HeaderLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
            super(concreteLoader);
        }

        protected HeaderLoader(ModelLoader<GlideUrl, InputStream> concreteLoader, ModelCache<String, GlideUrl> modelCache) {
            super(concreteLoader, modelCache);
        }

        @Override
        protected String getUrl(String model, int width, int height, Options options) {
            // The width and height are ignored, so the same URL is requested whatever the target
            // size.
            return model;
        }

        @Override
        public boolean handles(@NonNull String model) {
            return true;
        }

        /**
         * The hosts are compared case-insensitively, as host names are. Example: if the token
         * URL's host is "api.host" and an image URL's host is "API.host", the token and accept
         * headers are sent; for any other host EMPTY_HEADERS is returned. The access token is read
         * on each request, so a refreshed token is used without registering anything again.
         */
        @Override
        protected Headers getHeaders(String url, int width, int height, Options options) {
            // the access token goes only to the host of the app's own API
            return !Uri.parse(ApiConstants.Services.tokenUrl()).getHost().equalsIgnoreCase(Uri.parse(url).getHost())
                    ? EMPTY_HEADERS
                    : new LazyHeaders.Builder()
                    .addHeader("authorization", "Bearer " + LocalCacheManager.getAccessToken())
                    .addHeader("accept", "application/json")
                    .build();
        }

        public static class HeaderLoaderFactory implements ModelLoaderFactory<String, InputStream> {
            @NonNull
            @Override
            public ModelLoader<String, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
                // Glide supplies whichever loader is registered for GlideUrl to InputStream; that
                // loader performs the request with the headers built above.
                ModelLoader<GlideUrl, InputStream> concreteLoader = multiFactory.build(GlideUrl.class, InputStream.class);
                // The one-argument constructor is used, so no ModelCache is kept for
                // string-to-GlideUrl conversions.
                return new HeaderLoader(concreteLoader);
            }

            /**
             * Nothing needs to be released here, because the factory holds no resources of its
             * own.
             */
            @Override
            public void teardown() {
                // Do nothing.
            }
        }
    }
}
