/*
 * Stand-in for the file helper of an outside library that no registry serves (see README.md).
 * Only the members this project calls, written from its callers.
 */
package nz.co.orion.hms2;

import java.io.File;

/**
 * Builds File objects from paths written with either separator.
 */
public class FileUtils
{
    /**
     * The path with its separators made right for this system; a relative path stays relative.
     */
    public static File getFixedPath( String path )
    {
        return new File( fix( path ) );
    }

    /**
     * The path, fixed as above, under the given directory.
     */
    public static File getFixedPath( File directory, String path )
    {
        return new File( directory, fix( path ) );
    }

    private static String fix( String path )
    {
        return path.replace( '/', File.separatorChar ).replace( '\\', File.separatorChar );
    }
}
