/*
 * Stand-in for the AssetVault server, a WebObjects application that cannot be had here. It answers
 * the actions that AssetVaultProtocol calls (see shared PROTOCOL.md) from the categories, assets and
 * imports that it keeps in memory, and writes uploaded files to a folder it is given. It is not the
 * real server: one user, one role, no sessions, no thumbnails.
 *
 * Start: AssetVaultStandIn PORT LOGIN_NAME PASSWORD HAS_CATEGORY_ADMIN_ROLE FOLDER METADATA [CATEGORY ...]
 *   METADATA: the required metadata entries, "directoryName:name" separated by commas ("" for none)
 *   CATEGORY: a starting category, "Name" at top level or "Parent/Child" under another
 */
package com.mibero.assetvault.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUpload;
import org.apache.commons.fileupload.RequestContext;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AssetVaultStandIn implements HttpHandler {
  private static final String INVALID_LOGIN = "Invalid login name or password.";

  private static class Category {
    final String id;
    final String name;
    final Set<Category> categories = new LinkedHashSet<>();
    final Set<Asset> assets = new LinkedHashSet<>();

    Category(String id, String name) {
      this.id = id;
      this.name = name;
    }
  }

  private record Asset(String id, String name, long size, List<String[]> metadata) {}

  private record AssetImport(boolean succeeded, int files, int folders) {}

  private final String myLoginName;
  private final String myPassword;
  private final boolean myHasCategoryAdminRole;
  private final File myFolder;
  private final List<String[]> myRequiredMetadataEntryNames = new ArrayList<>();
  private final Set<Category> myTopLevelCategories = new LinkedHashSet<>();
  private final Map<String, Category> myCategories = new HashMap<>();
  private final Map<String, Asset> myAssets = new HashMap<>();
  private final Map<String, AssetImport> myImports = new HashMap<>();
  private int myNextID = 1000;
  private HttpServer myServer;

  public AssetVaultStandIn(String loginName, String password, boolean hasCategoryAdminRole, File folder, String metadata, String... categories) {
    myLoginName = loginName;
    myPassword = password;
    myHasCategoryAdminRole = hasCategoryAdminRole;
    myFolder = folder;
    for (String entry : metadata.split(",")) {
      if (!entry.isEmpty()) {
        myRequiredMetadataEntryNames.add(entry.split(":", 2));
      }
    }
    for (String path : categories) {
      Set<Category> siblings = myTopLevelCategories;
      for (String name : path.split("/")) {
        Category category = siblings.stream().filter(c -> c.name.equals(name)).findFirst().orElse(null);
        if (category == null) {
          category = new Category(nextID(), name);
          myCategories.put(category.id, category);
          siblings.add(category);
        }
        siblings = category.categories;
      }
    }
  }

  public static void main(String[] args) throws IOException {
    AssetVaultStandIn standIn = new AssetVaultStandIn(args[1], args[2], Boolean.parseBoolean(args[3]), new File(args[4]), args[5],
        List.of(args).subList(6, args.length).toArray(new String[0]));
    standIn.start(Integer.parseInt(args[0]));
    System.out.println("AssetVault stand-in: Host " + standIn.getUrl());
  }

  public void start(int port) throws IOException {
    if (!myFolder.isDirectory() && !myFolder.mkdirs()) {
      throw new IOException("Cannot create " + myFolder);
    }
    myServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    myServer.createContext("/", this);
    myServer.start();
  }

  public void stop() {
    myServer.stop(0);
  }

  public String getUrl() {
    return "http://127.0.0.1:" + myServer.getAddress().getPort() + "/cgi-bin/WebObjects/AssetVault.woa";
  }

  private String nextID() {
    return String.valueOf(myNextID++);
  }

  public synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath();
      int actionIndex = path.lastIndexOf("/wa/");
      if (actionIndex == -1) {
        answer(exchange, 200, "text/plain", "AssetVault");
      } else if (path.endsWith("/wa/xmlImport")) {
        importAssets(exchange);
      } else {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).split("&")) {
          String[] nameValue = pair.split("=", 2);
          if (nameValue.length == 2) {
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.ISO_8859_1), URLDecoder.decode(nameValue[1], StandardCharsets.ISO_8859_1));
          }
        }
        if (!myLoginName.equals(form.get("loginName")) || !myPassword.equals(form.get("password"))) {
          answer(exchange, 403, "text/plain", INVALID_LOGIN);
        } else {
          String xml = answerAction(path.substring(actionIndex + 4), form);
          answer(exchange, xml == null ? 404 : 200, xml == null ? "text/plain" : "text/xml", xml == null ? "Unknown action." : xml);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      answer(exchange, 500, "text/plain", String.valueOf(e.getMessage()));
    } finally {
      exchange.close();
    }
  }

  private String answerAction(String action, Map<String, String> form) {
    StringBuilder xml = new StringBuilder();
    String categoryID = form.get("categoryID");
    Category category = categoryID == null ? null : myCategories.get(categoryID);
    switch (action) {
      case "xmlGetCategories":
        boolean hasRole = myHasCategoryAdminRole && "CategoryAdmin".equals(form.get("roleName"));
        xml.append("<categories hasRole=\"").append(hasRole).append("\">");
        for (Category child : categoryID == null ? myTopLevelCategories : category == null ? Set.<Category>of() : category.categories) {
          xml.append("<category id=\"").append(child.id).append("\" name=\"").append(escape(child.name)).append("\"/>");
        }
        return xml.append("</categories>").toString();
      case "xmlGetAssets":
        xml.append("<assets>");
        for (Asset asset : category == null ? Set.<Asset>of() : category.assets) {
          xml.append("<asset id=\"").append(asset.id()).append("\" name=\"").append(escape(asset.name())).append("\" size=\"").append(asset.size()).append("\"/>");
        }
        return xml.append("</assets>").toString();
      case "xmlGetRequiredMetadataEntryNames":
        xml.append("<metadataEntryNames>");
        for (String[] entry : myRequiredMetadataEntryNames) {
          xml.append("<metadataEntryName directoryName=\"").append(escape(entry[0])).append("\" name=\"").append(escape(entry[1])).append("\"/>");
        }
        return xml.append("</metadataEntryNames>").toString();
      case "xmlGetAssetImportStatus":
        AssetImport assetImport = myImports.getOrDefault(form.get("assetImportID"), new AssetImport(false, 0, 0));
        return "<assetImport assetImportID=\"" + escape(form.get("assetImportID")) + "\" completed=\"true\" succeeded=\"" + assetImport.succeeded()
            + "\" filesEnqueued=\"" + assetImport.files() + "\" filesCompleted=\"" + assetImport.files()
            + "\" foldersEnqueued=\"" + assetImport.folders() + "\" foldersCompleted=\"" + assetImport.folders()
            + "\" thumbnailsEnqueued=\"0\" thumbnailsCompleted=\"0\"/>";
      default:
        return null;
    }
  }

  private void importAssets(HttpExchange exchange) throws Exception {
    byte[] body = exchange.getRequestBody().readAllBytes();
    FileUpload upload = new FileUpload(new DiskFileItemFactory());
    upload.setPartHeaderSizeMax(64 * 1024);
    Map<String, List<FileItem>> items = upload.parseParameterMap(new RequestContext() {
      public String getCharacterEncoding() {
        return null;
      }

      public int getContentLength() {
        return body.length;
      }

      public String getContentType() {
        return exchange.getRequestHeaders().getFirst("Content-Type");
      }

      public InputStream getInputStream() {
        return new ByteArrayInputStream(body);
      }
    });
    Map<String, FileItem> parts = new HashMap<>();
    items.forEach((name, namedItems) -> parts.put(name, namedItems.get(0)));
    if (!myLoginName.equals(text(parts, "loginName")) || !myPassword.equals(text(parts, "password"))) {
      answer(exchange, 403, "text/xml", "<error>" + INVALID_LOGIN + "</error>");
      return;
    }
    String importID = nextID();
    AssetImport assetImport;
    try {
      assetImport = applyImport(parts);
    } catch (Exception e) {
      e.printStackTrace();
      assetImport = new AssetImport(false, 0, 0);
    }
    myImports.put(importID, assetImport);
    answer(exchange, 200, "text/xml", "<assetImport assetImportID=\"" + importID + "\"/>");
  }

  // Resolves every id of the request first, so that a failed import changes nothing.
  private AssetImport applyImport(Map<String, FileItem> parts) throws Exception {
    Map<String, Category> newCategories = new HashMap<>();
    for (Element element : elements(parts, "categories", "category")) {
      newCategories.put(element.getAttribute("id"), new Category(nextID(), element.getAttribute("name")));
    }
    Map<String, Asset> newAssets = new HashMap<>();
    Map<Asset, FileItem> files = new HashMap<>();
    for (Element element : elements(parts, "assets", "asset")) {
      FileItem file = parts.get(element.getAttribute("id"));
      if (file == null || file.isFormField()) {
        throw new IllegalArgumentException("No file for asset " + element.getAttribute("id"));
      }
      List<String[]> metadata = new ArrayList<>();
      for (Element entry : children(element.getElementsByTagName("assetMetadata"))) {
        metadata.add(new String[] {entry.getAttribute("directoryName"), entry.getAttribute("name"), entry.getAttribute("value")});
      }
      Asset asset = new Asset(nextID(), element.getAttribute("name"), file.getSize(), metadata);
      newAssets.put(element.getAttribute("id"), asset);
      files.put(asset, file);
    }
    List<Runnable> links = new ArrayList<>();
    for (Element element : elements(parts, "categoryStructures", "categoryStructure")) {
      Category child = find(element, "child", newCategories, myCategories);
      Set<Category> siblings = element.hasAttribute("parentID") ? find(element, "parent", newCategories, myCategories).categories : myTopLevelCategories;
      links.add(() -> siblings.add(child));
    }
    for (Element element : elements(parts, "categoryAssets", "categoryAsset")) {
      Asset child = find(element, "child", newAssets, myAssets);
      Category parent = find(element, "parent", newCategories, myCategories);
      links.add(() -> parent.assets.add(child));
    }
    for (Map.Entry<Asset, FileItem> file : files.entrySet()) {
      file.getValue().write(new File(myFolder, file.getKey().id()));
    }
    newCategories.values().forEach(category -> myCategories.put(category.id, category));
    newAssets.values().forEach(asset -> myAssets.put(asset.id(), asset));
    links.forEach(Runnable::run);
    return new AssetImport(true, newAssets.size(), newCategories.size());
  }

  public synchronized List<String[]> getMetadata(String assetID) {
    Asset asset = myAssets.get(assetID);
    return asset == null ? Collections.emptyList() : asset.metadata();
  }

  private static <T> T find(Element element, String role, Map<String, T> created, Map<String, T> existing) {
    String id = element.getAttribute(role + "ID");
    T found = "true".equals(element.getAttribute(role + "Exists")) ? existing.get(id) : created.get(id);
    if (found == null) {
      throw new IllegalArgumentException("Unknown " + role + " " + id);
    }
    return found;
  }

  private static String text(Map<String, FileItem> parts, String name) {
    FileItem part = parts.get(name);
    return part == null ? null : part.getString();
  }

  private static List<Element> elements(Map<String, FileItem> parts, String document, String element) throws Exception {
    String xml = text(parts, document);
    if (xml == null) {
      throw new IllegalArgumentException("No " + document + " part");
    }
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    return children(root.getElementsByTagName(element));
  }

  private static List<Element> children(NodeList nodes) {
    List<Element> elements = new ArrayList<>();
    for (int i = 0; i < nodes.getLength(); i++) {
      elements.add((Element)nodes.item(i));
    }
    return elements;
  }

  private static String escape(String value) {
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  private static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
    exchange.sendResponseHeaders(status, bytes.length);
    exchange.getResponseBody().write(bytes);
  }
}
