package com.alnolix.tetra.libprinter;

public final class R 
{
    private R() {}
}
