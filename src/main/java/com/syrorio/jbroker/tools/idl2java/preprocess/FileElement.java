package com.syrorio.jbroker.tools.idl2java.preprocess;

/**
 * This class used to store the name and line number of a 
 * file.
 */
class FileElement {
    String _fileName;
    /**
     * Starts at 0 and is incremented before each line is read, so it holds the 1-based number of
     * the line just read.
     */
    int _lineNum;

    FileElement(String name) {
        _fileName = name;
        _lineNum = 0;
    }
}
