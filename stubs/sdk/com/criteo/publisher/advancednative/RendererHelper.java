package com.criteo.publisher.advancednative;

/** Stand-in for the Criteo publisher SDK's renderer helper (only passed to renderers here). */
public class RendererHelper {
}
