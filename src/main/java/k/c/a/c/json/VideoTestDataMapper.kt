package k.c.a.c.json

/**
 * The video binder's mapper of video test data. The binder only keeps it; no member of it is
 * called.
 */
class VideoTestDataMapper
