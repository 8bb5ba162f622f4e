package com.veltedor.MyAppAPI.Managers.ShareManager;

import androidx.core.content.FileProvider;

// FileProvider subclass used to hand shared image files to other apps.
public class ShareFileProvider extends FileProvider {
}
