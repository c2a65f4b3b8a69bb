import java.nio.file.Files;
import java.nio.file.Paths;

/** Placeholder: creates the output folder. To be replaced by the real data generator. */
public class GenData {
    public static void main(String[] args) throws Exception {
        Files.createDirectories(Paths.get(args[0]));
    }
}
