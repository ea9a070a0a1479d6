package com.cynomex.webview;

import com.cynomex.CynoMexLayout;

class JsInterface {
    final AdWebController owner;
    private CynoMexLayout layout;

    JsInterface(
        final AdWebController owner,
        final CynoMexLayout layout
    ) {
        super();
        this.owner = owner;
        this.layout = layout;
    }

}
