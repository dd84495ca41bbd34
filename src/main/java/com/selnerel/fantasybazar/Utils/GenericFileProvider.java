/*
 * Empty subclass of FileProvider that keeps all its content URI behaviour unchanged.
 */
package com.selnerel.fantasybazar.Utils;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
