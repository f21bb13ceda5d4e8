package com.netease.nrtc.video2.render;

final class FreezeMonitor implements Runnable {
    private SurfaceRenderer renderer;
    private int freezeCount;

    FreezeMonitor(SurfaceRenderer renderer) {
        freezeCount = 0;
        this.renderer = renderer;
    }

    @Override
    public final void run() {
    	SurfaceRenderer.RenderStats stats = renderer.stats;
        // This is frames per second over the 2-second window, rounded up: (n + 1) / 2, so 5 frames
        // give 3.
        int fps = (stats.frameCount * 1000 + 1000) / 2000;
        stats.frameCount = 0;
        if (renderer.callback != null) {
        	renderer.callback.onFpsReport(fps);
        }

        if (fps == 0) {
            freezeCount++;
            // The error fires on the fourth empty window in a row (8 s). The count then starts
            // over and the reports go on.
            if (freezeCount * 2000 > 6000 && renderer.callback != null) {
            	renderer.callback.onError("Render freezed.");
                freezeCount = 0;
            }
        } else {
            freezeCount = 0;
        }

        // The task reschedules itself every 2 s on the main looper until release removes it.
        renderer.handler.postDelayed(this, 2000L);
    }
}
