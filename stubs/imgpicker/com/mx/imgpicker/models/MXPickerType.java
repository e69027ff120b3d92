// Replaces MXPickerType of the image picker (com.mx.imgpicker): what the picker lists.
package com.mx.imgpicker.models;

public enum MXPickerType {
    Image
}
