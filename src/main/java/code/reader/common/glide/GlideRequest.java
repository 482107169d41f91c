/*
 * Request builder that adds placeholder, error and picConfig methods returning GlideRequest, so
 * image loads can be set up in one chain. Each of the three methods uses the builder's mutable
 * options when they are already GlideOptions. Otherwise it copies the current options into a new
 * GlideOptions with apply and then sets the value. Either way, requestOptions ends up holding
 * GlideOptions.
 */
package code.reader.common.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Description: 定义GlideRequest,使GlideRequest支持设置参数。
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    public GlideRequest<TranscodeType> placeholder(int resourceId){
        // The branch matters because only GlideOptions has picConfig and the narrowed return
        // types; apply copies every setting already made before the new value is added.
        if (getMutableOptions() instanceof GlideOptions){
            this.requestOptions = ((GlideOptions) getMutableOptions()).placeholder(resourceId);
        } else {
            this.requestOptions = new GlideOptions().apply(this.requestOptions).placeholder(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> error(int resourceId) {
        if (getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) getMutableOptions()).error(resourceId);
        } else {
            this.requestOptions = new GlideOptions().apply(this.requestOptions).error(resourceId);
        }
        return this;
    }

    public GlideRequest<TranscodeType> picConfig() {
        if (getMutableOptions() instanceof GlideOptions) {
            this.requestOptions = ((GlideOptions) getMutableOptions()).picConfig();
        } else {
            this.requestOptions = new GlideOptions().apply(this.requestOptions).picConfig();
        }
        return this;
    }

    /**
     * These overrides only narrow the return type so that chained calls stay on GlideRequest.
     */
    @Override
    public GlideRequest<TranscodeType> apply(RequestOptions options) {
        super.apply(options);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(Object model) {
        super.load(model);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> load(String string) {
        super.load(string);
        return this;
    }

    @Override
    public GlideRequest<TranscodeType> clone() {
        return (GlideRequest<TranscodeType>) super.clone();
    }
}
