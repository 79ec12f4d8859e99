package android.app.wallpaper

class WallpaperDescription
