package com.ai.ipu.dfs.s3.example;

import com.ai.ipu.dfs.s3.IFs;

import io.minio.http.Method;
import io.minio.messages.Item;

import java.io.File;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Uploads the file named on the command line into the bucket "example", lists that bucket and prints
 * a download URL, with the IFs bean that the settings of application.yml give.
 */
public class S3Example {

    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.ai.ipu.dfs.s3")) {
            IFs fs = context.getBean(IFs.class);
            fs.uploadFile("example", file.getPath(), file.getName(), "");
            for (Item item : fs.getAllByPrefix("example", "", 100, true)) {
                System.out.println(item.objectName() + " " + item.size() + " bytes");
            }
            System.out.println(fs.getDownloadUrl("example", Method.GET, file.getName(), 3600));
        }
    }
}
