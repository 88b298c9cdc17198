package aldafen.com.swimming.http.httpContor;

/** 请求结果（HttpAfter 的参数类型） */
public class Result {
}
