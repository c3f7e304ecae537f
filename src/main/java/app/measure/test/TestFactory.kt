package app.measure.test

/** Builds the video tests (VideoTestFactory); the UDP job takes it as TaskFactory gives it. */
open class TestFactory
