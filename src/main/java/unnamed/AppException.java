/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package unnamed;

/**
 * 自定义异常运行时排出
 *
 */
public class AppException extends RuntimeException {

    public AppException(String msg){
        super(msg);
    }

}
