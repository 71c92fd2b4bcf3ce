package app.filetransfer;

import java.io.File;
import java.io.IOException;

class FileCreator
{
    private final String path;

    FileCreator(String path) {
        this.path = path;
    }

    /**
     * Returns FILE_ALREADY_EIXT if anything exists at the path, file or folder; an IOException
     * or a folder that can't be made maps to FILESYSTEM_NOT_WRITEABLE.
     */
    public ResultCode create(FileType fileType)  {

        ResultCode resultCode;

        File file = new File(this.path);

        if (!file.exists()) {
            // mkdir makes one level only, so the parent must already exist.
            if(fileType == FileType.FOLDER) {
                 if (!file.mkdir())
                     return ResultCode.FILESYSTEM_NOT_WRITEABLE;
            } else{
                try {
                    file.createNewFile();
                } catch (IOException e) {
                     e.printStackTrace();
                     return ResultCode.FILESYSTEM_NOT_WRITEABLE;
                }
            }
            resultCode = ResultCode.RESULT_OK;

        } else {
            resultCode = ResultCode.FILE_ALREADY_EIXT;
        }

        return resultCode;
    }
}
