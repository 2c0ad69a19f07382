/* Empty native library PanzerPanic: Main loads it; no native method is called. */
