package com.galrorex.wellwebview;

//Unity passes the ordinal to Show() and Hide(): keep the order
enum AnimationType {
    None,
    Slide_Up,
    Slide_Down,
    Slide_Left,
    Slide_Right
}
