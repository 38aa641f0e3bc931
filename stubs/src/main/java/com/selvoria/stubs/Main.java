package com.selvoria.stubs;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;

/**
 * Starts the stand-ins (test helpers, not the real services) on fixed loopback ports for the
 * README's start command, prints their URLs and runs until killed. Optional argument: the folder
 * that the WebDAV stand-in serves (default: selvoria-webdav in the temp folder).
 */
public final class Main {
    public static final int MODEL_PORT = 18181;
    public static final int MCP_PORT = 18182;
    public static final int WEBDAV_PORT = 18183;
    public static final int BACKEND_PORT = 18184;
    public static final int UPDATE_PORT = 18185;
    public static final int NOVEL_PORT = 18186;
    public static final int COMIC_PORT = 18187;
    /** The version that the update stand-in announces. */
    public static final String UPDATE_VERSION = "1.1.0";
    public static final int OAUTH_PORT = 18188;
    public static final String WEBDAV_USER = "selvoria";
    public static final String WEBDAV_PASSWORD = "selvoria";

    public static void main(String[] args) throws Exception {
        Path davRoot = args.length > 0 ? Path.of(args[0]) : Path.of(System.getProperty("java.io.tmpdir"), "selvoria-webdav");
        ModelServer model = new ModelServer(MODEL_PORT);
        McpServer mcp = new McpServer(MCP_PORT);
        WebDavServer dav = new WebDavServer(WEBDAV_PORT, davRoot, WEBDAV_USER, WEBDAV_PASSWORD);
        BackendServer backend = new BackendServer(BACKEND_PORT, java.util.Map.of(WEBDAV_USER, WEBDAV_PASSWORD));
        UpdateServer update = new UpdateServer(UPDATE_PORT, UPDATE_VERSION);
        OAuthServer oauth = new OAuthServer(OAUTH_PORT);
        NovelServer novel = new NovelServer(NOVEL_PORT);
        ComicServer comic = new ComicServer(COMIC_PORT);
        System.out.println("模型服务（OpenAI 兼容）: " + model.baseUrl() + "/v1");
        System.out.println("MCP（streamable HTTP）:  " + mcp.mcpUrl());
        System.out.println("WebDAV:                 " + dav.davUrl() + "  用户 " + WEBDAV_USER + " / 密码 " + WEBDAV_PASSWORD + "  目录 " + dav.root());
        System.out.println("后端（服务器模式）:     " + backend.baseUrl() + "  用户 " + WEBDAV_USER + " / 密码 " + WEBDAV_PASSWORD);
        System.out.println("更新源:                 " + update.feedUrl() + "  版本 " + UPDATE_VERSION);
        System.out.println("OAuth 登录:             " + oauth.authorizeUrl() + "  令牌 " + oauth.tokenUrl());
        System.out.println("小说站（wenku8 与番茄 API）: " + novel.baseUrl());
        System.out.println("漫画站（JM API）:       " + comic.baseUrl());
        new CountDownLatch(1).await();
    }
}
