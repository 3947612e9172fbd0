/*
 * An unchecked exception whose message comes from its ExceptionType, giving a fixed user-facing
 * text for each type instead of a message passed in by the caller.
 */
package jalriren.jetoon.Lib;

public class JetoonException extends RuntimeException {

    private ExceptionType eType = null;

    public JetoonException(ExceptionType et) {
        eType = et;
    }

    @Override
    public String getMessage() {
        // With a null type the message falls back to RuntimeException's own, which is null because
        // no message is ever passed to super.
        if (eType != null)
            return getMessageFromType(eType);
        else
            return super.getMessage();
    }

    private String getMessageFromType(ExceptionType et) {
        switch (et) {
            case LoginFaild:
                return "ورود کاربر با مشکل مواجه گردید";
            case DatabaseFaild:
                return "دسترسی به پایگاه اطلاعات  با مشکل مواجه گردید";
            case ReadTextFileFaild:
                return "دریافت فایل متنی با مشکل مواجه گردید";
            case HashFunctionFaild:
                return "تابع رمزکننده با مشکل مواجه شد";
            case WebCallFailed:
                return "اتصال به شبکه برقرار نیست";
            // DateFieldIsEmpty, TimeFieldIsEmpty and DBFileNotExists have no case of their own, so
            // each gets this generic text.
            default:
                return  "خطای ناشناخته";
        }
    }

    public enum ExceptionType {
        LoginFaild,
        DatabaseFaild,
        ReadTextFileFaild,
        HashFunctionFaild,
        WebCallFailed,
        DateFieldIsEmpty,
        TimeFieldIsEmpty,
        DBFileNotExists,
    }
}
