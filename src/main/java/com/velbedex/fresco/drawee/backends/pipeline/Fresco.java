/*
 * Static facade over the image pipeline. initialize builds the pipeline factory once, from the
 * app's context, its cache root and the HTTP engine supplier, then stores the package interface.
 * The other accessors return the factory, its pipeline, or a new controller builder. The debug,
 * log and upload helpers read the stored interface; before initialization they return false or do
 * nothing.
 */
package com.velbedex.fresco.drawee.backends.pipeline;

import android.content.Context;

import com.velbedex.fresco.imagepipeline.core.ImagePipeline;
import com.velbedex.fresco.imagepipeline.core.ImagePipelineFactory;
import com.velbedex.fresco.imagepipeline.producers.CustomizeNetworkFetcher;

import java.io.File;

/** Entry point: the app supplies its context, cache root, log switches and HTTP engines. */
public class Fresco {
    /** What the app tells the image library about itself. */
    public interface IPackageInterface {
        Context getApplication();

        boolean isDebugable();

        boolean isOpenLog();

        void uploadLog(String tag, String msg, Throwable tr);

        String getCacheRootPath();

        boolean mkDirs(File dir);

        File mkDisAndCreateFile(String path);
    }

    /** Hands out a new HTTP engine for every network fetch. */
    public interface FrescoInterface {
        CustomizeNetworkFetcher.HttpEngineInterface obtainHttpInterface();
    }

    /**
     * Set only after the factory is built; it is volatile so that readers outside the lock see it,
     * and each reader copies it to a local once.
     */
    private static volatile IPackageInterface sPackage;

    /** Builds the pipeline once; later calls do nothing. */
    public static synchronized void initialize(Context context, IPackageInterface packageInterface,
                                              FrescoInterface frescoInterface) {
        // sPackage also serves as the initialized flag; if factory setup throws, it stays null and
        // a later call tries again.
        if (sPackage != null) return;
        // A null context falls back to the application from the package interface.
        Context app = context != null ? context : packageInterface.getApplication();
        ImagePipelineFactory.initialize(app, packageInterface.getCacheRootPath(), frescoInterface);
        sPackage = packageInterface;
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return ImagePipelineFactory.getInstance();
    }

    public static ImagePipeline getImagePipeline() {
        return getImagePipelineFactory().getImagePipeline();
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }

    public static boolean isDebugMode() {
        IPackageInterface p = sPackage;
        return p != null && p.isDebugable();
    }

    public static boolean isOpenLog() {
        IPackageInterface p = sPackage;
        return p != null && p.isOpenLog();
    }

    public static void uploadLog(String tag, String msg, Throwable tr) {
        IPackageInterface p = sPackage;
        if (p != null) p.uploadLog(tag, msg, tr);
    }
}
