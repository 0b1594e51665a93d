/*
 * Combines several mounted directories into one virtual file system with a replaceable current
 * root. A requested path is resolved against the root's internal path. The mount with the longest
 * internal path containing the result then builds the file through createSuccessor, and a denied
 * mount makes the path unreachable. Listing a directory merges its own entries, filtered by its
 * permissions, with entries for mounts sitting directly under it. The mounts are checked once at
 * construction and never change afterwards.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.Assert;
import com.elrorio.util.FileInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Composite virtual file system implementation extending mounting functionality.
 */
public final class MountedFileSystem implements VirtualFileSystem {

    /**
     * Mounts.
     */
    private final VirtualFile[] mounts;
    /**
     * Starts as the first mount; setRoot only accepts a directory inside a reachable mount.
     */
    private VirtualFile root;

    /**
     * Constructs <b>MountedFileSystem</b> instance from given initial mounts.
     * @param initialRoots root directories files
     */
    public MountedFileSystem(VirtualFile[] initialRoots) {
        // Validation runs before cloning, so a null array fails the assertion rather than the
        // clone.
        validate(initialRoots);

        // The copy keeps later changes to the caller's array out of the mount list.
        mounts = initialRoots.clone();
        root = mounts[0];
    }

    public VirtualFile[] getRoots() {
        // A copy is returned so callers cannot replace mounts.
        return mounts.clone();
    }

    public VirtualFile getFile(String path) throws FileException {
        String currentPath = root.getInternalPath();
        currentPath = PathUtils.resolve(currentPath, path);

        // A null from resolve means the path could not be resolved against the root.
        if (currentPath == null)
          throw new FileException();
        else {
            VirtualFile mount = findMount(currentPath);
            // When no reachable mount contains the path, the result is a FileException.
            if (mount != null)
              return mount.createSuccessor(currentPath);
            else
              throw new FileException();
        }
    }

    public VirtualFile getRoot() {
        return root;
    }

    /**
     * @param root root to set (should be mounted directory!)
     */
    public void setRoot(VirtualFile root) {
        // A null root fails here with a NullPointerException.
        Assert.isTrue(root.isDirectory(), encodedStrings[2]);
        
        // The root need not be a mount itself, only inside a mount that is not denied.
        Assert.isTrue(findMount(root.getInternalPath()) != null, encodedStrings[5]);

        this.root = root;
    }

    public FileInfo[] list(VirtualFile virtualFile) throws IOException {
        Assert.notNull(virtualFile, encodedStrings[3]);
        
        List fileInfos = null;

        // This is called even for plain files, whose own listing is returned unchanged.
        FileInfo[] fInfos = virtualFile.list();

        if (!virtualFile.isDirectory())
          return fInfos;

        fileInfos = new ArrayList();
        FileInfo info = virtualFile.asFileInfo();
        // The directory's own entry comes first, renamed to the current-directory name.
        info.setName(PathUtils.getCurrentDir());
        fileInfos.add(info);
        // Mount entries are added before underlying entries and are not filtered by permissions.
        addMountedEntries(virtualFile.getInternalPath(), fileInfos);

        AccessPermissions permissions = virtualFile.getAccessPermissions();

        for (int i = 0; i < fInfos.length; i++) {
            FileInfo fInfo = fInfos[i];

            if (!(this.isListable(fInfo, permissions)))
              continue;

            // Entries equal to one already collected, by FileInfo.equals, are skipped.
            if (!fileInfos.contains(fInfo))
              fileInfos.add(fInfo);
        }

        return (FileInfo[]) fileInfos.toArray(new FileInfo[fileInfos.size()]);
    }

    /**
     * Searches for mount indicated by current path.
     * @param path given path 
     * @return suitable mount or <b>null</b> if none of them are suitable    
     */
    private VirtualFile findMount(String path) {
        // Starting at -1 lets any containing mount win the first comparison.
        int prefixLength = -1;
        VirtualFile mount = null;

        for (int i = 0; i < mounts.length; i++) {
            VirtualFile tmp = mounts[i];
            // Longest internal path wins: with mounts /a and /a/b, path /a/b/c picks /a/b, so
            // nested mounts take precedence over their parents.
            if (tmp.contains(path) && (prefixLength < tmp.getInternalPath().length())) {
                mount = tmp;
                prefixLength = tmp.getInternalPath().length();
            }
        }

        // A denied winner yields null even if a shorter, allowed mount also contains the path.
        return ((mount == null) || mount.isDenied()) ? null : mount;
    }

    private void validate(VirtualFile[] roots) {
        Assert.notNull(roots);
        Assert.greater(roots.length, 0L, encodedStrings[4]);

        // Overlap is checked before directory type, so duplicate paths are reported first.
        checkNoOverlap(roots);
        checkDirectories(roots);
    }

    private void checkNoOverlap(VirtualFile[] roots) {
        for (int i = 0; i < roots.length; i++) {
            VirtualFile root = roots[i];
            for (int j = i + 1; j < roots.length; j++) {
                // Only identical paths are rejected; nested mounts are allowed and resolved by
                // findMount.
                Assert.isFalse(root.hasSamePath(roots[j]), encodedStrings[0]);
            }
        }
    }

    private void checkDirectories(VirtualFile[] roots) {
        for (int i = 0; i < roots.length; i++) {
            if (roots[i] instanceof LocalVirtualFile) {
                LocalVirtualFile file = (LocalVirtualFile) roots[i];
                // For local mounts the message gets the real absolute path appended.
                Assert.isTrue(file.isDirectory(), encodedStrings[1] + file.getAbsolutePath2());
            }
            else
                Assert.isTrue(roots[i].isDirectory(), encodedStrings[2]);
        }
    }

    /**
     * Only types 'd' and '-' can pass; any other type character is never listed.
     */
    private boolean isListable(FileInfo info, AccessPermissions context) {
        return ((info.getType() == 'd') && context.isDirectoriesListingAllowed())
          || ((info.getType() == '-') && context.isFileListingAllowed());
    }

    private void addMountedEntries(String path, List currentInfos) {
        for (int i = 0; i < mounts.length; i++) {
            VirtualFile mount = mounts[i];
            String mountPath = mount.getInternalPath();
            String mountName = PathUtils.getName(mountPath);

            // A mount is added only when it is not the listed directory itself and its parent path
            // equals the listed path, so only direct children appear.
            if (!((!mountPath.equals(path))
              && PathUtils.getParentPath(mountPath).equals(path)))
              continue;

            FileInfo info = mount.asFileInfo();
            info.setName(mountName);
            currentInfos.add(info);
        }
    }

    /**
     * Assertion messages by index: 0 duplicate mounts, 1 non-directory local root, 2 non-directory
     * root, 3 null listing argument, 4 empty root array, 5 root outside the mounts.
     */
    private static final String[] encodedStrings = {
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare("")),
      decode(prepare(""))
    };

    /**
     * Only a one-character input is XORed with 7 here; other inputs pass through unchanged.
     */
    private static char[] prepare(String input) {
        char[] xorChars = input.toCharArray();
        if (xorChars.length == 1) {
            xorChars[0] ^= 7;
        }
        return xorChars;
    }

    // XOR-decodes an obfuscated string with a five-character key
    private static String decode(char[] x) {
        final char[] input = x;
        // Aliasing makes the decoding happen in the prepared array itself; the interned result is
        // shared with equal strings.
        char[] output = input;
        int inputLength = x.length;
        int i = 0;
        while (inputLength > i) {
            switch (i % 5) {
                case 0:output[i] = (char) (input[i] ^ 89);
                break;
                case 1:output[i] = (char) (input[i] ^ 91);
                break;
                case 2:output[i] = (char) (input[i] ^ 64);
                break;
                case 3:output[i] = (char) (input[i] ^ 2);
                break;
                default:output[i] = (char) (input[i] ^ 7);
                break;
            }
            i++;
        }

        String decoded = new String(output);
        
        return decoded.intern();
    }
}
