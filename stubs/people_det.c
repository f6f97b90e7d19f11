/* Stand-in for dlib's native part (libpeople_det), which cannot be had here: an empty library so that System.loadLibrary("people_det") succeeds. */
